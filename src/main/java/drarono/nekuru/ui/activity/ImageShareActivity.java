/*
 * Turns picked or loaded images into files and passes them on. Gallery picks, remote loads and
 * share-sheet choices all go through setPendingBitmap, which stores a bitmap and a mode in shared
 * fields and runs a SaveImageTask once storage permission is held. The task compresses the bitmap
 * to JPEG and writes it to a directory chosen by mode, then continues on the UI thread. A share
 * copy opens a share sheet, a gallery copy is registered and shown in a dialog, and a background
 * copy starts a second task that writes its thumbnail and reports the name through onFileSaved.
 * When permission must first be asked for, the work resumes in onRequestPermissionsResult under
 * the same code.
 */
package drarono.nekuru.ui.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import drarono.nekuru.R;

import com.squareup.picasso.Picasso;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import app.util.AppUtils;
import app.util.FileUtils;
import util.SaveImageTarget;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import base.BaseActivity;

/**
 * Subclasses supply onBitmapPicked for editor images and onFileSaved for finished backgrounds; the
 * rest is driven through the public pick, load and bitmap methods.
 */
public abstract class ImageShareActivity extends BaseActivity {
    /**
     * Two separate code spaces share these ints. Task modes are share 0, save-picked 1, background
     * 2 and thumb 3. Permission request codes are local 0, pick-background 4 and pick-image 5.
     * modeShare/modeLocal and modeSavePicked/modeSaveDialog coincide in value, so keep each
     * constant in its own space.
     */
    private final int modeShare = 0;
    /**
     * Saves with no explicit mode, such as those from loadBitmapAsync, take the share path because
     * this equals modeShare.
     */
    private final int modeDefault = modeShare;
    private final int modeSavePicked = 1;
    private final int modeLocal = 0;
    private final int modeSaveDialog = 1;
    private final int modeBackground = 2;
    private final int modeThumb = 3;
    private final int modePickBackground = 4;
    private final int modePickImage = 5;
    /**
     * Only the handler of the latest loadBitmapAsync call is kept, so onDestroy clears that one's
     * queue alone.
     */
    private Handler handler;

    /**
     * The bitmap and mode waiting to be saved, kept so the work can resume after a permission
     * prompt; -1 means no mode has been set. They are not cleared after a save, so
     * onShareTargetChosen can save again the bitmap that was just shared.
     */
    private Bitmap pendingBitmap = null;
    private int pendingMode = -1;

    /**
     * Does nothing until both fields are set; it is called directly when permission is held, and
     * again from onRequestPermissionsResult.
     */
    private void runSaveTask() {
        if (pendingBitmap != null && pendingMode != -1) {
            new SaveImageTask(this, pendingBitmap, pendingMode, "").execute();
        }
    }

    /**
     * A newer call made before a prompt is answered replaces the pending pair, so only the last
     * bitmap is saved once access is granted.
     */
    private void setPendingBitmap(Bitmap bitmap, int mode) {
        pendingBitmap = bitmap;
        pendingMode = mode;
        if (checkStoragePermission(modeLocal)) {
            runSaveTask();
        }
    }

    /**
     * Returns true if granted, or from Android 13, which never grants it (the app's own folders
     * need none). Otherwise it fires the request and returns false, and the caller must continue
     * in onRequestPermissionsResult under the same requestCode.
     */
    protected boolean checkStoragePermission(int requestCode) {
        // Below Android 13 the permission is checked at run time; from Android 13 the first clause
        // is false, so no request is made and true is returned.
        final boolean hasNoPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        if (hasNoPermission) {
            requestStoragePermission(this, requestCode);
        }
        return !hasNoPermission;
    }

    private void requestStoragePermission(AppCompatActivity activity, int requestCode) {
        final boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Request the permission. The result will be received in onRequestPermissionsResult().
        if (shouldProvideRationale) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
        }
    }

    /**
     * Receives editor picks after they have been limited by AppUtils.scaleBitmap with 1440.
     */
    abstract void onBitmapPicked(Bitmap bitmap);

    public void onBackgroundBitmap(Bitmap bitmap) {
        setPendingBitmap(bitmap, modeBackground);
    }

    public void onGalleryBitmap(Bitmap bitmap) {
        setPendingBitmap(bitmap, modeSavePicked);
    }

    /**
     * Picasso's get() loads synchronously, so it runs on a background HandlerThread. The result is
     * handed back to the UI thread because saving may request permissions and start a task. Each
     * call starts a new thread, which quits once its load is done, and replaces handler.
     */
    public void loadBitmapAsync(Uri uri) {
        final HandlerThread thread = new HandlerThread("thread");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(() -> {
            try {
                final Bitmap bitmap = Picasso.get().load(uri).get();
                if (bitmap != null) {
                    // The save, a possible permission prompt and the AsyncTask start all run on
                    // the UI thread, not the loader thread; a null load or an IOException saves
                    // nothing.
                    runOnUiThread(() -> saveBitmapDirect(bitmap));
                }
            } catch (IOException ignored) {
            } finally {
                thread.quitSafely();
            }
        });
    }

    /**
     * Called with the thumbnail's file name, which is the same as the background file's name,
     * after both files are written.
     */
    abstract void onFileSaved(String fileName);

    private void saveBitmapDirect(Bitmap bitmap) {
        setPendingBitmap(bitmap, modeDefault);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, and any exception thrown below ends the handling quietly in
        // the outer catch.
        if (resultCode == RESULT_OK) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // BitmapFactory.decodeFile needs a file path, so the picked content Uri is first
                // resolved through FileUtils.getPath.
                String path = FileUtils.getPath(this.getApplicationContext(), data.getData());
                switch (requestCode) {
                    // Request 1 comes from pickEditorImage. The bitmap is passed
                    // through AppUtils.scaleBitmap with 1440 before onBitmapPicked.
                    case 1:
                        Bitmap bitmap;
                        try {
                            options.inSampleSize = 1;
                            bitmap = BitmapFactory.decodeFile(path, options);
                            bitmap = AppUtils.scaleBitmap(bitmap, 1440);
                        } catch (Exception | OutOfMemoryError ignore2) {
                            // A failed full-size decode is tried again with inSampleSize 2, which
                            // halves each side and quarters the memory: a 4000x3000 image decodes
                            // as 2000x1500.
                            options.inSampleSize = 2;
                            bitmap = BitmapFactory.decodeFile(path, options);
                            bitmap = AppUtils.scaleBitmap(bitmap, 1440);
                        }
                        // decodeFile returns null for data it cannot decode, and then nothing is
                        // passed on.
                        if (bitmap != null) {
                            onBitmapPicked(bitmap);
                        }
                        break;
                    // Request 0 comes from pickBackgroundImage. The bitmap is unscaled and
                    // goes to onBackgroundBitmap, which saves it as a background.
                    case 0:
                        Bitmap bitmap2;
                        try {
                            options.inSampleSize = 1;
                            bitmap2 = BitmapFactory.decodeFile(path, options);
                        } catch (Exception | OutOfMemoryError ignore1) {
                            options.inSampleSize = 2;
                            bitmap2 = BitmapFactory.decodeFile(path, options);
                        }
                        if (bitmap2 != null) {
                            onBackgroundBitmap(bitmap2);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a load still queued on the latest loader thread; a load already running is not
            // interrupted.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request asks for one permission, so only the first result is read; on a denial the
        // follow-up step is simply not taken.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // modeLocal resumes the pending save, and the two pick codes relaunch the picker with
            // the request codes onActivityResult expects: 0 for a background, 1 for an editor
            // image.
            if (requestCode == modeLocal) {
                runSaveTask();
            } else if (requestCode == modePickBackground) {
                launchImagePicker(0);
            } else if (requestCode == modePickImage) {
                launchImagePicker(1);
            }
        }
    }

    /**
     * Writes one bitmap per run. The constructor fixes the directory and name from the mode,
     * doInBackground writes the file off the UI thread, and onPostExecute, back on the UI thread,
     * picks the next step by the same mode.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set only after the file has been fully written and closed, so the existence check in
         * onPostExecute follows a finished write.
         */
        String savedPath = "";
        int mode;
        String directory;
        String fileName;
        byte[] buffer = new byte[1024];
        Context context;
        Bitmap bitmap;
        int bytesRead;

        private SaveImageTask(Context context, Bitmap bitmap, int mode, String title) {
            this.context = context;
            this.bitmap = bitmap;
            this.mode = mode;
            switch (mode) {
                case modeSavePicked:
                    directory = FileUtils.getSaveDir();
                    // The stamp goes down to the minute only, so gallery saves within the same
                    // minute get the same name and the later one overwrites the earlier.
                    fileName = "IMG_" + AppUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm") + ".jpg";
                    break;
                case modeBackground:
                    directory = FileUtils.getBackgroundDir();
                    // Millisecond stamp; the thumbnail task reuses this exact name in its own
                    // directory.
                    fileName = "BG_" + System.currentTimeMillis() + ".nomedia";
                    break;
                case modeThumb:
                    directory = FileUtils.getThumbnailDir();
                    // title holds the background file's name when this task is chained from
                    // modeBackground.
                    fileName = title;
                    break;
                default:
                    directory = FileUtils.getShareDir();
                    // A fixed name, so each share overwrites the previous share copy.
                    fileName = "send_image.jpg";
                    break;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                InputStream in;
                OutputStream out;
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                //convert all to .jpg
                if (bitmap != null) {
                    // Quality 100; every source ends up as JPEG bytes, including those saved under
                    // the .nomedia background name.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
                    in = new ByteArrayInputStream(bao.toByteArray());
                    //create directory
                    File file = new File(directory);
                    // Missing parent folders are created before the output stream opens.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    //write file
                    File fileToCreate = new File(directory, fileName);
                    out = new FileOutputStream(fileToCreate);
                    try {
                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // in-memory stream.
                        while ((bytesRead = in.read(buffer)) > 0) {
                            out.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        // Both streams are closed even when a write throws.
                        in.close();
                        out.close();
                    }

                    savedPath = fileToCreate.getPath();
                    // Only gallery saves are announced to the media scanner; share, background and
                    // thumbnail files are not.
                    if (mode == modeSavePicked) {
                        scanMediaFile(fileToCreate.getAbsolutePath());
                    }
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground, so dialogs, sheets and new tasks can be
            // started here.
            File createdFile = new File(savedPath);
            if (createdFile.exists()) {
                switch (mode) {
                    case modeSavePicked:
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        values.put("_data", savedPath);
                        ContentResolver cr = context.getContentResolver();
                        // From Android 10 MediaStore refuses a _data path.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        // The dialog is shown on every API level, even when no MediaStore row was
                        // inserted.
                        showSaveSuccessDialog(createdFile);
                        break;
                    case modeBackground:
                        // A background save chains a second task, which writes a thumbnail made by
                        // AppUtils.createThumbnail with 192 into the thumbnail directory under the
                        // background's own file name.
                        new SaveImageTask(ImageShareActivity.this,
                                AppUtils.createThumbnail(bitmap, 192),
                                modeThumb, fileName)
                                .execute();
                        break;
                    case modeThumb:
                        // Last step of the background chain; reports the shared file name to the
                        // subclass.
                        onFileSaved(createdFile.getName());
                        break;
                    case modeShare:
                        shareImage(savedPath);
                        break;
                }
            }
        }
    }

    /**
     * The broadcast asks the media scanner to index the new file so that gallery apps can list it.
     */
    private void scanMediaFile(String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        sendBroadcast(intent);
    }

    private void shareImage(String path) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        // FileProvider wraps the file in a content Uri under the authority from
        // R.string.file_provider; the read-grant flag lets the chosen app open it.
        Uri photoURI = FileProvider.getUriForFile(this, getString(R.string.file_provider), new File(path));

        share.setType("image/*");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_STREAM, photoURI);
        me.ixverio.bottomsheet.IntentPickerSheetView intentSheet
                = new me.ixverio.bottomsheet.IntentPickerSheetView(getApplicationContext(), share, getResources().getString(R.string.share_using), targetedShareIntent -> onShareTargetChosen(path, share, targetedShareIntent));
        // Targets whose package name starts with com.android are left out of the sheet.
        intentSheet.setFilter(b -> !b.componentName.getPackageName().startsWith("com.android"));
        // Compares b with a, so labels appear in reverse alphabetical order.
        intentSheet.setSortMethod((a, b) -> b.label.compareTo(a.label));
        // Adds a Save entry pointing at SaveImageTarget, which onShareTargetChosen recognises by
        // its component name instead of launching it.
        intentSheet.setMixins(Collections.singletonList(new me.ixverio.bottomsheet.IntentPickerSheetView.ActivityInfo(
                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_save_image, null),
                getString(R.string.save_), getApplicationContext(), SaveImageTarget.class)));

        bottomSheetLayout.showWithSheetView(intentSheet);
    }

    private void onShareTargetChosen(String path, Intent share, me.ixverio.bottomsheet.IntentPickerSheetView.ActivityInfo t) {
        bottomSheetLayout.dismissSheet();
        // The Save entry deletes the share copy and saves pendingBitmap, which is still the shared
        // bitmap, into the gallery directory in modeSavePicked.
        if (t.componentName.equals(new ComponentName(getApplicationContext(), SaveImageTarget.class.getName()))) {
            FileUtils.deleteFile(path);
            onGalleryBitmap(pendingBitmap);
        } else {
            // Any other entry gets the share intent aimed at its own component.
            startActivity(t.getConcreteIntent(share));
        }
    }

    private void showSaveSuccessDialog(File createdFile) {
        new MaterialDialog.Builder(this)
                .theme(Theme.DARK)
                .title(R.string.attention)
                .content(getString(R.string.image_saved_to) + createdFile.getPath())
                .positiveText(R.string.open_file)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> openSavedFile(createdFile, dialog, which)).show();
    }

    private void openSavedFile(File createdFile, MaterialDialog dialog, DialogAction which) {
        Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getString(R.string.file_provider), createdFile);
        Intent sharingIntent = new Intent(Intent.ACTION_VIEW);
        sharingIntent.setDataAndType(photoURI, "image/*");
        // NEW_TASK and a read grant let the viewer open the FileProvider Uri.
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(sharingIntent);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app can view JPEG images.
            showMessage(R.string.not_install_app_for_jpg);
        }
    }

    /**
     * Asks under code modePickBackground, then launches the picker with request 0, whose result
     * becomes a background.
     */
    public void pickBackgroundImage() {
        if (checkStoragePermission(modePickBackground)) {
            launchImagePicker(0);
        }
    }

    /**
     * Asks under code modePickImage, then launches the picker with request 1, whose result goes
     * to onBitmapPicked.
     */
    public void pickEditorImage() {
        if (checkStoragePermission(modePickImage)) {
            launchImagePicker(1);
        }
    }

    /**
     * Request codes 0 and 1 select the matching branch in onActivityResult.
     */
    private void launchImagePicker(int request) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, request);
    }
}
