/*
 * Caches the child views of one app list row, found once by resource id, so binding code can set
 * the icon, screenshot, name, description and open button without searching the view tree again.
 */
package app.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

public class AppViewHolder extends RecyclerView.ViewHolder {
    public FrameLayout frame;
    public CardView card;
    public ImageView icon;
    public ImageView screenshot;
    public TextView name;
    public TextView description;
    public Button openButton;

    /**
     * Each lookup searches only the passed item view, and an id absent from that layout leaves its
     * field null.
     */
    public AppViewHolder(View v) {
        super(v);

        frame = v.findViewById(R.id.frame);
        card = v.findViewById(R.id.card);
        icon = v.findViewById(R.id.iv_icon);
        screenshot = v.findViewById(R.id.iv_screenshot);
        name = v.findViewById(R.id.tv_app_name);
        description = v.findViewById(R.id.tv_app_description);
        openButton = v.findViewById(R.id.btn_open_app);
    }
}
