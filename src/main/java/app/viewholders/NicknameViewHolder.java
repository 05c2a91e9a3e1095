/*
 * Caches a row's frame, avatar, online marker and nickname, each found once by id in the
 * constructor.
 */
package app.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

import app.text.TextStyler;

public class NicknameViewHolder extends RecyclerView.ViewHolder {

    public FrameLayout frame;
    public ImageView avatar;
    public ImageView online;
    public TextView nickname;

    public NicknameViewHolder(View v) {
        super(v);
        frame = v.findViewById(R.id.frame);
        avatar = v.findViewById(R.id.iv_avatar);
        online = v.findViewById(R.id.iv_online);
        nickname = v.findViewById(R.id.tv_nickname);

        // The nickname is the only view passed to TextStyler.apply.
        TextStyler.apply(nickname);
    }
}
