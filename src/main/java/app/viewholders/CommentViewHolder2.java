/*
 * Binds the views of one comment row (user block, avatar, online marker, image, title, time,
 * message, comment text, read-more and answer links) and passes three of its text views to
 * TextStyler when the holder is created.
 */
package app.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.text.TextStyler;
import drarono.nekuru.R;

public class CommentViewHolder2 extends RecyclerView.ViewHolder {
    public FrameLayout frame;
    public FrameLayout commentFrame;
    public LinearLayout userLayout;
    public ImageView avatar;
    public ImageView online;
    public ImageView image;
    public TextView title;
    public TextView time;
    public TextView message;
    public TextView comment;
    public TextView readMore;
    public TextView answer;

    public CommentViewHolder2(View v) {
        super(v);

        frame = v.findViewById(R.id.frame);
        commentFrame = v.findViewById(R.id.frame_comment);
        userLayout = v.findViewById(R.id.ll_user);
        avatar = v.findViewById(R.id.iv_avatar);
        online = v.findViewById(R.id.iv_online);
        image = v.findViewById(R.id.iv_image);
        title = v.findViewById(R.id.tv_title);
        time = v.findViewById(R.id.tv_time);
        message = v.findViewById(R.id.tv_message);
        comment = v.findViewById(R.id.tv_comment);
        readMore = v.findViewById(R.id.tv_read_more);
        answer = v.findViewById(R.id.tv_answer);

        // TextStyler.apply runs after the lookups and only once per holder, not again when it is
        // rebound to another item; time, readMore and answer are not passed to it.
        TextStyler.apply(title);
        TextStyler.apply(message);
        TextStyler.apply(comment);
    }
}
