/*
 * Keeps a frame, an icon and two text views (tv_title and tv_text), found by id once at
 * construction for an adapter to fill during binding; no listeners are attached here.
 */
package app.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

public class TextIconViewHolder extends RecyclerView.ViewHolder {

    public FrameLayout frame;
    public ImageView icon;
    public TextView title;
    public TextView text;

    public TextIconViewHolder(View v) {
        super(v);
        frame = v.findViewById(R.id.frame);
        icon = v.findViewById(R.id.iv_icon);
        title = v.findViewById(R.id.tv_title);
        text = v.findViewById(R.id.tv_text);
    }
}
