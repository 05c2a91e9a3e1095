/*
 * Launch screen that waits 100 ms, then opens settings when no quit date is saved yet, or the main
 * screen otherwise. It stays underneath and routes by request code when a child returns. Settings
 * confirmed with RESULT_OK opens the main screen. Any other settings result, and any return from
 * the main screen, goes to startMainFlow.
 */
package drarono.nekuru.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.util.AppUtils;

import base.BaseActivity;

public class LaunchActivity extends BaseActivity {
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delay runs on the handler of the thread that created it, here the UI thread.
        handler.postDelayed(() -> launchNextScreen(), 100);
    }

    private void launchNextScreen() {
        Intent intent;
        int requestCode;
        if (!AppUtils.isSmokeDateSet()) {
            intent = new Intent(getApplicationContext(), SettingsActivity.class);
            // Code 2 tells onActivityResult that the settings screen is the one returning.
            requestCode = 2;
        } else {
            intent = new Intent(getApplicationContext(), MainActivity.class);
            requestCode = 0;
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            switch (requestCode) {
                case 0:
                // Code 9 is not started here but takes the same route as 0.
                case 9:
                    startMainFlow();
                    break;
                case 2:
                    if (resultCode == RESULT_OK) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivityForResult(intent, 0);
                    } else {
                        startMainFlow();
                    }
                    break;
            }
        } catch (Exception e) {
            // failures while leaving the launch screen are ignored
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed launch so it cannot open a screen after this one is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
