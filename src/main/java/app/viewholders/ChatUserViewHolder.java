/*
 * Looks up the views of a user row once by id when the holder is created, so binding can set them
 * directly; an id missing from the layout leaves its field null.
 */
package app.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

import app.text.TextStyler;

public class ChatUserViewHolder extends RecyclerView.ViewHolder {

    public FrameLayout frame;
    public ImageView avatar;
    public ImageView online;
    public ImageView delete;
    public TextView nickname;
    public TextView time;

    public ChatUserViewHolder(View v) {
        super(v);
        frame = v.findViewById(R.id.frame);
        avatar = v.findViewById(R.id.iv_avatar);
        online = v.findViewById(R.id.iv_online);
        delete = v.findViewById(R.id.iv_delete);
        nickname = v.findViewById(R.id.tv_nickname);
        time = v.findViewById(R.id.tv_time);

        // Only the nickname is passed to TextStyler.apply; the time and the other views keep the
        // layout's own setup.
        TextStyler.apply(nickname);
    }
}
