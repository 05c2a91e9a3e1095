/*
 * Caches a profile row's frame, avatar, online marker, nickname and action view, styling the
 * nickname with TextStyler once at creation.
 */
package app.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.text.TextStyler;
import drarono.nekuru.R;

public class ProfileViewHolder extends RecyclerView.ViewHolder {
    public FrameLayout frame;
    public ImageView avatar;
    public ImageView online;
    public TextView nickname;
    public TextView action;

    public ProfileViewHolder(View v) {
        super(v);

        frame = v.findViewById(R.id.frame);
        avatar = v.findViewById(R.id.iv_avatar);
        online = v.findViewById(R.id.iv_online);
        nickname = v.findViewById(R.id.tv_nickname);
        // action is declared as a TextView, so the view with id btnAction must be a TextView or a
        // subclass such as Button, or the assignment throws ClassCastException.
        action = v.findViewById(R.id.btnAction);
        TextStyler.apply(nickname);
    }
}
