/*
 * Caches the views of a comment row, found once by id at construction, including a separate user
 * frame (frame_user) alongside the root layout (ll_root). An adapter reads and sets these public
 * fields during binding.
 */
package app.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

import app.text.TextStyler;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout rootLayout;
    public FrameLayout frame;
    public ImageView avatar;
    public ImageView online;
    public TextView nickname;
    public TextView message;
    public TextView comment;
    public TextView time;
    public ImageView delete;

    public CommentViewHolder(View v) {
        super(v);

        rootLayout = v.findViewById(R.id.ll_root);
        frame = v.findViewById(R.id.frame_user);
        avatar = v.findViewById(R.id.iv_avatar);
        online = v.findViewById(R.id.iv_online);
        nickname = v.findViewById(R.id.tv_nickname);
        message = v.findViewById(R.id.tv_message);
        comment = v.findViewById(R.id.tv_comment);
        time = v.findViewById(R.id.tv_time);
        delete = v.findViewById(R.id.iv_delete);

        // The nickname, message and comment texts go through TextStyler.apply in that order; the
        // time is left as the layout defines it.
        TextStyler.apply(nickname);
        TextStyler.apply(message);
        TextStyler.apply(comment);
    }
}
