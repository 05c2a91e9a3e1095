/*
 * Extends the post holder with a second, smaller set of user views (layout, frame, avatar,
 * nickname, online marker, time) found under _small ids in the same item layout.
 */
package app.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.text.TextStyler;
import drarono.nekuru.R;

public class SmallPostViewHolder extends PostViewHolder {
    public LinearLayout userLayout2;
    public FrameLayout frame2;
    public ImageView avatar2;
    public TextView nickname2;
    public ImageView online2;
    public TextView time2;

    public SmallPostViewHolder(View v) {
        // super runs first, binding and styling the shared post views before these small views are
        // looked up; only nickname2 is styled here.
        super(v);

        userLayout2 = v.findViewById(R.id.ll_user_small);
        frame2 = v.findViewById(R.id.frame_small);
        avatar2 = v.findViewById(R.id.iv_avatar_small);
        nickname2 = v.findViewById(R.id.tv_nickname_small);
        online2 = v.findViewById(R.id.iv_online_small);
        time2 = v.findViewById(R.id.tv_time_small);

        TextStyler.apply(nickname2);
    }
}
