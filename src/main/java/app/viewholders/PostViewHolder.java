/*
 * Abstract base for post rows that caches the views shared by post layouts: user block, avatar,
 * online marker, image, nickname, time, text, read-more, like and comment controls with counts,
 * and menu views. Subclasses such as SmallPostViewHolder call this constructor first and then add
 * their own views.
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

public abstract class PostViewHolder extends RecyclerView.ViewHolder {
    public FrameLayout frame;
    public LinearLayout userLayout;
    public ImageView avatar;
    public ImageView image;
    public ImageView online;
    public ImageView commentButton;
    public TextView nickname;
    public TextView time;
    public TextView text;
    public TextView readMore;
    public ImageView likeButton;
    public TextView likeCount;
    public TextView commentCount;
    public View menuAnchor;
    public View menu;

    /**
     * The package-private constructor lets only subclasses in app.viewholders chain to it, and
     * each subclass layout needs these ids or the fields stay null.
     */
    PostViewHolder(View v) {
        super(v);

        frame = v.findViewById(R.id.frame);
        userLayout = v.findViewById(R.id.ll_user);
        avatar = v.findViewById(R.id.iv_avatar);
        image = v.findViewById(R.id.iv_image);
        online = v.findViewById(R.id.iv_online);
        commentButton = v.findViewById(R.id.btn_comment);
        nickname = v.findViewById(R.id.tv_nickname);
        time = v.findViewById(R.id.tv_time);
        text = v.findViewById(R.id.tv_text);
        readMore = v.findViewById(R.id.tv_read_more);
        likeButton = v.findViewById(R.id.btn_like);
        likeCount = v.findViewById(R.id.tv_like_count);
        commentCount = v.findViewById(R.id.tv_comment_count);
        menuAnchor = v.findViewById(R.id.view_menu_anchor);
        menu = v.findViewById(R.id.view_menu);

        // Only nickname and text are styled, once per holder.
        TextStyler.apply(nickname);
        TextStyler.apply(text);
    }
}
