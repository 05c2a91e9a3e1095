/*
 * Base activity whose helpers wrap one-line platform calls so subclasses share them: the support
 * toolbar, long toasts from a string or a resource id, a plain-text share chooser, and finishing
 * the current screen.
 */
package base;

import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import me.ixverio.bottomsheet.BottomSheetLayout;

import drarono.nekuru.R;

/**
 * Base of the app's activities: toolbar, short messages, sharing text and leaving the launch flow.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected BottomSheetLayout bottomSheetLayout;

    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    public void showMessage(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    public void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser makes the system ask every time, with share_using as the title.
        startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
    }

    /** Ends the launch flow: the launcher closes once the screen it opened is done. */
    public void startMainFlow() {
        finish();
    }
}
