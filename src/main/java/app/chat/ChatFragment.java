/*
 * Chat screen built on BaseChatFragment. It supplies the chat endpoint URLs, marks the chat item
 * with the "#chat" brand and loads messages only for premium users. Whenever messages change, it
 * rebuilds the online-users button and list from the adapter's stats. In onResume it re-enables
 * the tab bar and keeps the slide menu above it.
 */
package app.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import app.util.QuitData;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import app.model.Item;
import app.model.OnlineUsers;

public class ChatFragment extends BaseChatFragment {
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        this.titleView.setText(R.string.chat);
        this.messageInput.setHint(R.string.message);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The item comes from the "arguments" key written by newInstance. Without arguments,
        // chatInfo keeps whatever value it already had.
        if (getArguments() != null) {
            this.chatInfo = (Item) getArguments().getParcelable("arguments");
        }
        if (this.chatInfo != null) {
            this.chatInfo.brand = "#chat";
        }
        // The six endpoints are, in order: load, previous page, next page, send, edit and remove.
        // They are assigned before super.onCreate runs, so they already hold values during it.
        this.urls = new String[]{"https://community.example/notsmoke/community/chat/get_messages.php",
                "https://community.example/notsmoke/community/chat/get_prev_messages.php",
                "https://community.example/notsmoke/community/chat/get_next_messages.php",
                "https://community.example/notsmoke/community/chat/send_message.php",
                "https://community.example/notsmoke/community/chat/edit_message.php",
                "https://community.example/notsmoke/community/chat/remove_message.php"};
        super.onCreate(bundle);
    }

    @Override
    protected void loadContent() {
        // Without the "premium" preference set to true, no messages are requested.
        if (App.preferences.getBoolean("premium", false)) {
            sendRequest(QuitData.Action.LOAD_MESSAGES, "", "", "");
        }
    }

    @Override
    protected void refreshContent() {
        if (1 != 0) {
            startRefreshTimer();
            return;
        }
        this.inputFrame.setVisibility(8);
        this.refreshLayout.setEnabled(false);
        this.messagesAdapter.showPremiumOnly();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.activity.refreshTabBadges();
        this.activity.setTabBarEnabled(true);
        this.activity.setNestedFlow(true);
        setBottomMargin(0);
    }

    @Override
    protected void notifyMessagesChanged() {
        // An empty user list closes the slide menu if it is open and hides the online button. When
        // count is positive the count badge is shown; otherwise the plural icon is shown with no
        // badge. The online adapter gets the user list in every case.
        OnlineUsers onlineUsers = this.messagesAdapter.buildUserStats();
        if (!onlineUsers.getUsers().isEmpty()) {
            this.onlineButton.setVisibility(View.VISIBLE);
            if (onlineUsers.getCount() > 0) {
                this.onlineIconView.setImageResource(R.drawable.ic_user_online);
                this.onlineStatusView.setVisibility(View.VISIBLE);
                this.onlineStatusView.setText(String.valueOf(onlineUsers.getCount()));
            } else {
                this.onlineIconView.setImageResource(R.drawable.ic_users_online);
                this.onlineStatusView.setVisibility(View.GONE);
            }
        } else {
            if (this.slideMenu.isOpen()) {
                this.slideMenu.close();
            }
            this.onlineButton.setVisibility(View.GONE);
        }
        this.onlineAdapter.setItems(onlineUsers.getUsers());
    }

    public void setBottomMargin(int bottomMargin) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.slideMenu.getLayoutParams();
        // The bottom margin is ntb_height minus the argument. For example, a 56px bar with
        // bottomMargin 16 leaves 40px. onResume passes 0, so the menu sits fully above the tab
        // bar.
        layoutParams.setMargins(0, 0, 0, this.activity.getResources().getDimensionPixelSize(R.dimen.ntb_height) - bottomMargin);
        this.slideMenu.setLayoutParams(layoutParams);
    }

    public static ChatFragment newInstance(Item item) {
        ChatFragment chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arguments", item);
        chatFragment.setArguments(bundle);
        return chatFragment;
    }
}
