/*
 * Comments screen built on BaseChatFragment. It supplies the comment endpoints in the same
 * six-slot order as the chat screen and always loads on start, with no premium check. While it is
 * shown it hides and disables the tab bar. Message changes need no extra handling, so that hook
 * does nothing.
 */
package app.chat;

import android.os.Bundle;
import android.view.View;

import app.util.QuitData;

import drarono.nekuru.R;

import app.model.Item;

public class CommentsFragment extends BaseChatFragment {
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        this.titleView.setText(R.string.comments);
        this.messageInput.setHint(R.string.comment);
    }

    @Override
    public void onCreate(Bundle bundle) {
        if (getArguments() != null) {
            this.chatInfo = (Item) getArguments().getParcelable("arguments");
        }
        // The slots run load, previous page, next page, send, edit and remove. They are set before
        // super.onCreate, and unlike chat the item gets no brand.
        this.urls = new String[]{"https://community.example/notsmoke/community/comments/get_comments.php",
                "https://community.example/notsmoke/community/comments/get_prev_comments.php",
                "https://community.example/notsmoke/community/comments/get_next_comments.php",
                "https://community.example/notsmoke/community/comments/send_comment.php",
                "https://community.example/notsmoke/community/comments/edit_comment.php",
                "https://community.example/notsmoke/community/comments/remove_comment.php"};
        super.onCreate(bundle);
    }

    @Override
    protected void loadContent() {
        // The request is sent with empty extra values, the same way the chat screen loads.
        sendRequest(QuitData.Action.LOAD_MESSAGES, "", "", "");
    }

    @Override
    protected void refreshContent() {
        startRefreshTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tab bar is hidden and disabled here. The chat screen's onResume turns it back on.
        this.activity.hideTabBar();
        this.activity.setTabBarEnabled(false);
        this.activity.setNestedFlow(false);
    }

    /**
     * Left empty on purpose, since this screen has no online-users panel to update.
     */
    @Override
    protected void notifyMessagesChanged() {
    }

    public static CommentsFragment newInstance(Item item) {
        CommentsFragment commentsFragment = new CommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arguments", item);
        commentsFragment.setArguments(bundle);
        return commentsFragment;
    }
}
