/*
 * Shows one list of skin choices: built-in images, plain colors, images the user added, and an add
 * tile. The source codes are 0 for images, 1 for colors, 2 for added files and 3 for the add tile.
 * A tap saves the choice and an average background color to App preferences, then calls the
 * UpdateCallback. A long press on an added image asks to remove it and deletes its files. The
 * settings activity owns the three per-source adapters that share this class, and "skin_source"
 * records which of them holds the current selection. setListener must be called before any tap on
 * a non-add item.
 */
package app.adapter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.SkinItem;
import app.util.FileUtils;
import app.util.QuitData;
import app.viewholders.ImageCardViewHolder;

import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.SettingsActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.io.File;
import java.util.List;
import java.util.Objects;

import color.ColorExtractor;

public class SkinAdapter extends RecyclerView.Adapter<ImageCardViewHolder> {

    private SettingsActivity activity;
    /**
     * Elements are cast to SkinItem throughout. The field is public because removeSkin reads
     * another instance's list through the activity.
     */
    public List skins;
    private SettingsActivity.UpdateCallback listener;

    public SkinAdapter(SettingsActivity activity, List skins) {
        this.activity = activity;
        this.skins = skins;
    }

    private void confirmRemove(final int position) {
        // Gives short haptic feedback before the dialog. requireNonNull throws if the vibrator
        // service is absent.
        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        Objects.requireNonNull(v).vibrate(50);

        new MaterialDialog.Builder(activity)
                .theme(Theme.DARK)
                .title(R.string.attention)
                .content(R.string.image_remove)
                .positiveText(R.string.remove)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> removeSkin(position, dialog, which))
                .show();
    }

    /**
     * Deletes both copies of the file, the one under the skins directory and the one under
     * storage. If the removed skin was the selected one, the selection resets to the first
     * built-in image.
     */
    private void removeSkin(int position, MaterialDialog dialog, DialogAction which) {
        SkinItem skin = (SkinItem) skins.remove(position);
        FileUtils.deleteFile(FileUtils.getSkinsDir() + File.separator + skin.fileName);
        FileUtils.deleteFile(FileUtils.getSkinStorageDir() + File.separator + skin.fileName);
        // A full refresh is used because removal shifts every later position.
        notifyDataSetChanged();

        if (skin.selected) {
            activity.rvSkinDrawRes.scrollToPosition(0);
            // Source 0 with index 0 matches the first item of the drawable adapter, which the next
            // lines mark as checked.
            App.prefsEditor.putInt("skin_source", 0);
            App.prefsEditor.putInt("skin_res_num", 0);
            App.prefsEditor.commit();

            ((SkinItem)activity.skinDrawAdapter.skins.get(0)).selected = true;
            activity.skinDrawAdapter.notifyItemChanged(0);
        }
    }

    /**
     * Returns true, so the long press is consumed and the click does not follow it.
     */
    private boolean onSkinLongClick(int position, View v) {
        confirmRemove(position);
        return true;
    }

    private void onSkinClick(SkinItem skinItem, int position, View view) {
        // The add tile opens the image picker instead of becoming a selection.
        if (skinItem.source == 3) {
            activity.pickSkinImage();
        } else {
            final SkinAdapter adapter;
            // The saved source names the adapter that holds the old check mark, which may be a
            // different list from this one.
            int skinSource = App.preferences.getInt("skin_source", 0);
            if (skinSource == 0) {
                adapter = this.activity.skinDrawAdapter;
            } else if (skinSource == 1) {
                adapter = this.activity.skinColorAdapter;
            } else {
                adapter = this.activity.skinStorageAdapter;
            }

            // findSelectedPosition clears every flag in that adapter, so the new flag must be set
            // after it. If set before, a click within the same list would clear it again.
            int selectedIndex = adapter.findSelectedPosition();
            skinItem.selected = true;

            adapter.notifyItemChanged(selectedIndex);

            if (skinItem.source == 0) {
                activity.skinDrawAdapter.notifyItemChanged(position);
            } else if (skinItem.source == 1) {
                activity.skinColorAdapter.notifyItemChanged(position);
            } else if (skinItem.source == 2) {
                activity.skinStorageAdapter.notifyItemChanged(position);
            }

            int averrageColor = 0;
            App.prefsEditor.putInt("skin_source", skinItem.source);
            // For built-in images and colors the row position indexes the QuitData tables
            // directly. The rows must therefore line up with backgroundImages and skinColors.
            if (skinItem.source == 0) {
                App.prefsEditor.putInt("skin_res_num", position);
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), QuitData.backgroundImages[position][0]);
                ColorExtractor extractor = new ColorExtractor(bitmap);
                averrageColor = extractor.getAverageColor();
            } else if (skinItem.source == 1) {
                App.prefsEditor.putInt("skin_res_num", position);
                averrageColor = ContextCompat.getColor(activity, QuitData.skinColors[position]);
            } else {
                // Added files are saved by file name, not position, because positions shift when
                // items are removed.
                App.prefsEditor.putString("skin_file", skinItem.fileName);
                String path = FileUtils.getSkinStorageDir() + File.separator + skinItem.fileName;
                if (new File(path).exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    ColorExtractor extractor = new ColorExtractor(bitmap);
                    averrageColor = extractor.getAverageColor();
                } else {
                    averrageColor = ContextCompat.getColor(activity, R.color.colorPrimary);
                }
            }

            App.prefsEditor.putInt("color_averrage_bg", averrageColor);
            // commit writes synchronously, so onUpdate reads the new values.
            App.prefsEditor.commit();

            listener.onUpdate();
        }
    }

    /**
     * Returns the last index whose flag was set, or 0 when none is set, and leaves every flag
     * false. For example, flags [false, true, false] return 1.
     */
    private int findSelectedPosition() {
        int selectedIndex = 0;
        for (int i = 0; i < skins.size(); i++) {
            SkinItem item = (SkinItem)skins.get(i);
            if (item.selected) {
                selectedIndex = i;
            }
            item.selected = false;
        }
        return selectedIndex;
    }

    @Override
    public int getItemCount() {
        return skins.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(ImageCardViewHolder holder, int position) {
        bindSkin(holder, position);
    }

    public void bindSkin(ImageCardViewHolder holder, int position) {
        SkinItem skinItem = (SkinItem) skins.get(position);

        // Holders are recycled, so the previous bitmap is cleared first.
        holder.skin.setImageBitmap(null);

        if (skinItem.source == 0) {
            holder.skin.setImageResource(skinItem.value);
        } else if (skinItem.source == 1) {
            holder.skin.setBackgroundColor(ContextCompat.getColor(activity, skinItem.value));
        } else if (skinItem.source == 2) {
            // The thumbnail is decoded from the skins directory, while selection reads the storage
            // directory.
            String imagePath = FileUtils.getSkinsDir() + File.separator + skinItem.fileName;
            holder.skin.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            // The position is captured at bind time and passed on to confirmRemove and removeSkin.
            holder.card.setOnLongClickListener(v -> onSkinLongClick(position, v));
        } else {
            holder.card.setOnLongClickListener(null);
        }

        holder.add.setVisibility(skinItem.source == 3 ? View.VISIBLE : View.GONE);
        holder.check.setVisibility(skinItem.selected ? View.VISIBLE : View.GONE);
        // The lambda captures this item and its bind-time position for onSkinClick.
        holder.card.setOnClickListener(v -> onSkinClick(skinItem, position, v));
    }

    @Override
    public ImageCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.view_holder_skin, parent, false);
        return new ImageCardViewHolder(view);
    }

    public void setListener(SettingsActivity.UpdateCallback listener) {
        this.listener = listener;
    }
}
