/*
 * Lets the user crop and rotate a bitmap handed over through the App bitmap cache under
 * "bitmap_cache". Done writes the cropped bitmap back under the same key and returns RESULT_OK.
 * Back, the toolbar arrow, a missing source bitmap or an empty crop all return RESULT_CANCELED. A
 * caller should therefore read the cache only on RESULT_OK.
 */
package drarono.nekuru.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import com.canhub.cropper.CropImageView;

import app.util.AppUtils;

import base.BaseActivity;

public class CropActivity extends BaseActivity implements View.OnClickListener {
    private CropImageView cropImageView;
    private int toolbarColor;
    private int statusColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        toolbarColor = App.preferences.getInt("color_averrage_bg", -16445406);
        // The toolbar uses the stored colour, while the system bars use its lighter shade.
        statusColor = AppUtils.getLightColor(toolbarColor);
        initToolbar();

        cropImageView = findViewById(R.id.cropImageView);

        Bitmap bitmap = App.getBitmap("bitmap_cache");
        // Without a cached bitmap there is nothing to crop, so the screen shows an error and
        // cancels.
        if (bitmap != null) {
            cropImageView.setImageBitmap(bitmap);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.error2), Toast.LENGTH_LONG).show();
            cancelAndFinish();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(this::handleNavigationClick);
        toolbar.setBackgroundColor(toolbarColor);

        getWindow().setStatusBarColor(statusColor);
        getWindow().setNavigationBarColor(statusColor);

        ((TextView) findViewById(R.id.tv_crop_title)).setText(getString(R.string.image_edit));
        findViewById(R.id.iv_rotate_left).setOnClickListener(this);
        findViewById(R.id.iv_rotate_right).setOnClickListener(this);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        findViewById(R.id.iv_done).setOnClickListener(this);
    }

    private void handleNavigationClick(View v) {
        cancelAndFinish();
    }

    private void saveCroppedImage() {
        Bitmap cropped = cropImageView.getCroppedImage();
        if (cropped != null) {
            // Overwrites the source bitmap in the cache; the caller reads the result from there,
            // not from an intent extra.
            App.putBitmap("bitmap_cache", cropped);
            setResult(RESULT_OK);
            finish();
        } else {
            cancelAndFinish();
        }
    }

    @Override
    public void onBackPressed() {
        cancelAndFinish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                // The cancel button only resets the crop rectangle and keeps the screen open.
                // Leaving is done by Back or the arrow.
                cropImageView.resetCropRect();
                break;
            case R.id.iv_done:
                saveCroppedImage();
                break;
            case R.id.iv_rotate_left:
                // Turning 270 degrees in the same direction as the right button's 90 lands where a
                // quarter turn the opposite way would.
                cropImageView.rotateImage(270);
                break;
            case R.id.iv_rotate_right:
                cropImageView.rotateImage(90);
                break;
        }
    }

    protected void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
