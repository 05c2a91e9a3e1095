/*
 * Caches the views of a user row: two complaint text views, tv_all_complain and tv_new_complain,
 * next to a separate user frame with an avatar, an online marker and a delete icon. All of them
 * are found by id in the constructor.
 */
package app.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

import app.text.TextStyler;

public class UserComplainViewHolder extends RecyclerView.ViewHolder {

    public FrameLayout frame;
    public FrameLayout userFrame;
    public ImageView avatar;
    public ImageView online;
    public ImageView delete;
    public TextView nickname;
    public TextView allComplain;
    public TextView newComplain;

    public UserComplainViewHolder(View v) {
        super(v);

        frame = v.findViewById(R.id.frame);
        userFrame = v.findViewById(R.id.frame_user);
        avatar = v.findViewById(R.id.iv_avatar);
        online = v.findViewById(R.id.iv_online);
        delete = v.findViewById(R.id.iv_delete);
        nickname = v.findViewById(R.id.tv_nickname);
        allComplain = v.findViewById(R.id.tv_all_complain);
        newComplain = v.findViewById(R.id.tv_new_complain);

        // Only the nickname goes through TextStyler.apply; the two complaint texts keep the
        // layout's own style.
        TextStyler.apply(nickname);
    }
}
