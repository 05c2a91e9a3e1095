/*
 * Caches a user row's frame, avatar, online marker, number, nickname and counter views, with the
 * nickname styled by TextStyler once when the holder is built.
 */
package app.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.text.TextStyler;
import drarono.nekuru.R;

public class UserCounterViewHolder extends RecyclerView.ViewHolder {
    public FrameLayout frame;
    public ImageView avatar;
    public ImageView online;
    public TextView num;
    public TextView nickname;
    public TextView counter;

    public UserCounterViewHolder(View v) {
        super(v);

        frame = v.findViewById(R.id.frame);
        avatar = v.findViewById(R.id.iv_avatar);
        online = v.findViewById(R.id.iv_online);
        num = v.findViewById(R.id.tv_num);
        nickname = v.findViewById(R.id.tv_nickname);
        counter = v.findViewById(R.id.tv_counter);

        // Only the nickname is passed to TextStyler, so num and counter keep the styling from
        // their layout.
        TextStyler.apply(nickname);
    }
}
