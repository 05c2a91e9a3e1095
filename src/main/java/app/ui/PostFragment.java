/*
 * Base class for post screens with like and comment controls. Subclasses set postId, postType and
 * count, then call bindViews and loadLikes. LikesLoader reports back through onLikesResult, which
 * stores four state strings and redraws the buttons on the UI thread. Taps need credentials: a
 * comment tap opens the comments screen, a like tap sends SET_LIKE, and a long press on the like
 * controls opens the likes list.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.AppBarLayout;

import app.callback.LikesCallback;
import app.loader.LikesLoader;
import app.model.Item;
import app.util.AppUtils;
import app.util.QuitData;

import drarono.nekuru.R;

public abstract class PostFragment extends ThemedFragment implements LikesCallback {
    /**
     * These three values are passed unchanged to every LikesLoader and to every Item built for the
     * comments and likes screens.
     */
    protected String postType, postId, count = String.valueOf(0);
    /**
     * Counts and own-state flags are kept as strings; "0" means none. updateButtons reads them and
     * onLikesResult replaces them.
     */
    String likesText = "0", myLikeState = "0", commentsText = "0", myCommentState = "0";
    CardView userCard;
    private ImageView likeButton, commentButton;
    protected TextView likeCount, commentCount;

    /**
     * The icon and the count text of each pair lead to the same action.
     */
    private void onActionClick(View v) {
        if (AppUtils.hasCredentials()) {
            switch (v.getId()) {
                case R.id.btn_comment:
                case R.id.tv_comment_count:
                    activity.openFragment(QuitData.Screen.FRAGMENT_COMMENTS, true,
                            new Item(postId, postType, count, false));
                    break;
                case R.id.btn_like:
                case R.id.tv_like_count:
                    new LikesLoader(activity, this, QuitData.Action.SET_LIKE,
                            postId, postType, count)
                            .loadInBackground();
                    break;
            }
        } else {
            updateButtons();
            // Without credentials the buttons are redrawn from the last known state before error
            // 24 (sign in) shows.
            activity.showError(24);
        }
    }

    private boolean onActionLongClick(View v) {
        if (AppUtils.hasCredentials()) {
            activity.vibrate();
            activity.openFragment(QuitData.Screen.FRAGMENT_LIKES, true,
                    new Item(postId, postType, count, false));
        } else {
            activity.showError(24);
        }
        // Returning true consumes the long press, so the normal click does not fire as well.
        return true;
    }

    /**
     * runOnUiThread runs at once when already on the UI thread and otherwise posts the redraw
     * there, so loader results can safely update views.
     */
    private void refreshOnMainThread() {
        activity.runOnUiThread(this::updateButtons);
    }

    void bindViews(View v) {
        userCard = (CardView) v.findViewById(R.id.card_user_active);
        likeButton = (ImageView) v.findViewById(R.id.btn_like);
        likeCount = (TextView) v.findViewById(R.id.tv_like_count);
        commentButton = (ImageView) v.findViewById(R.id.btn_comment);
        commentCount = (TextView) v.findViewById(R.id.tv_comment_count);

        View.OnClickListener clickListener = clickView -> onActionClick(clickView);
        likeButton.setOnClickListener(clickListener);
        likeCount.setOnClickListener(clickListener);
        commentButton.setOnClickListener(clickListener);
        commentCount.setOnClickListener(clickListener);

        // Only the like pair gets a long press; the comment controls have none.
        View.OnLongClickListener longClickListener = longClickView -> onActionLongClick(longClickView);
        likeButton.setOnLongClickListener(longClickListener);
        likeCount.setOnLongClickListener(longClickListener);
    }

    void loadLikes() {
        new LikesLoader(activity, this, QuitData.Action.LOAD_LIKES_AND_COMMENTS,
                postId, postType, count)
                .loadInBackground();
    }

    void updateButtons() {
        // A state counts as set when it is non-empty and not "0". For example, "1" makes the like
        // icon and count use the accent color, and "0" leaves them white.
        boolean liked = !myLikeState.isEmpty() && !myLikeState.equals("0");
        boolean commented = !myCommentState.isEmpty() && !myCommentState.equals("0");
        int accentColor = ContextCompat.getColor(activity, R.color.text_accent);
        int whiteColor = ContextCompat.getColor(activity, R.color.white);
        int likeColor = liked ? accentColor : whiteColor;
        int commentColor = commented ? accentColor : whiteColor;
        // A zero count is shown as empty text, while "3" is shown as 3.
        likeCount.setText(likesText.equals("0") ? "" : likesText);
        likeCount.setTextColor(likeColor);
        likeButton.setColorFilter(likeColor);
        commentCount.setText(commentsText.equals("0") ? "" : commentsText);
        commentCount.setTextColor(commentColor);
        commentButton.setColorFilter(commentColor);
    }

    @Override
    public void onLikesResult(QuitData.Action action, String likes, String myLike, String comments, String myComment) {
        switch (action) {
            case LOAD_LIKES_AND_COMMENTS:
            case SET_LIKE:
                likesText = likes;
                myLikeState = myLike;
                commentsText = comments;
                myCommentState = myComment;
                break;
            // For ERROR the likes argument carries a numeric error code, which is parsed and
            // shown. The stored states are left unchanged.
            case ERROR:
                activity.showError(Integer.parseInt(likes));
                break;
        }
        // The buttons are redrawn after every result, errors included, so the last stored state is
        // shown again.
        refreshOnMainThread();
    }

    /**
     * The offset listener leaves the activity's app bar with the view, and the dialog is closed so
     * its window does not outlive the activity.
     */
    protected void releaseAppBar(AppBarLayout.OnOffsetChangedListener listener, MaterialDialog dialog) {
        activity.appBar.removeOnOffsetChangedListener(listener);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
