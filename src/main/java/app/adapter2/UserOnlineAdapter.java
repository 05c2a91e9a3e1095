/*
 * Lists users with an avatar, an online-status icon and a nickname. It reads the items list and
 * context inherited from BaseAdapter. View type 95 gets a UserViewHolder; every other type gets a
 * DefaultViewHolder on the same layout. Taps on an IgnoredUserItem row become QuitData actions
 * that go through ItemActionListener to the ActionHandler given at construction. refresh rereads
 * the text size and rebinds every row.
 */
package app.adapter2;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.IgnoredUserItem;
import app.util.AppUtils;
import app.util.QuitData;

import drarono.nekuru.R;

import app.text.TextStyler;

import listener.ActionHandler;
import app.image.ImageLoader;

public class UserOnlineAdapter extends BaseAdapter {

    private ImageLoader imageLoader;
    private ActionHandler actionHandler;
    /**
     * The inner holder only sees this interface, and each action is forwarded unchanged to
     * actionHandler.
     */
    private ItemActionListener listener = new ItemActionListener() {

        @Override
        public void onItemAction(QuitData.Action action, Object object) {
            actionHandler.onAction(action, object);
        }
    };

    private float textSize;
    private int paddingExtraSmall;
    private int paddingSmall;

    public UserOnlineAdapter(Context context, ImageLoader imageLoader, ActionHandler actionHandler) {
        super(context);
        this.imageLoader = imageLoader;
        this.actionHandler = actionHandler;

        // Pixel paddings are read once here and reused on every bind.
        paddingExtraSmall = context.getResources().getDimensionPixelSize(R.dimen.space_padding_extra_small);
        paddingSmall = context.getResources().getDimensionPixelSize(R.dimen.space_padding_small);
        loadTextSize();
    }

    private void loadTextSize() {
        textSize = AppUtils.getMiddle1TextSizeD(context);
    }

    /**
     * Call this after the text-size setting changes, so every row is rebound with the new size.
     */
    public void refresh() {
        loadTextSize();

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only BaseViewHolder instances are bound. Any other holder is left as inflated.
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).bind();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            // Other view types fall through to the DefaultViewHolder below.
            case 95: {
                View view = inflater.inflate(R.layout.view_holder_user_online, parent, false);
                return new UserViewHolder(view, listener);
            }
        }

        View view = inflater.inflate(R.layout.view_holder_user_online, parent, false);
        return new DefaultViewHolder(view);
    }

    interface ItemActionListener {
        void onItemAction(QuitData.Action action, Object object);
    }

    private class UserViewHolder extends BaseViewHolder implements View.OnClickListener {

        private ItemActionListener listener;
        protected FrameLayout frameLayout;
        LinearLayout llClick;
        ImageView avatarView;
        ImageView onlineView;
        TextView nicknameView;

        private UserViewHolder(View itemView, ItemActionListener listener) {
            super(itemView);
            frameLayout = itemView.findViewById(R.id.frame);

            this.listener = listener;
            llClick = itemView.findViewById(R.id.ll_click);
            avatarView = itemView.findViewById(R.id.iv_avatar);

            onlineView = itemView.findViewById(R.id.iv_online);
            nicknameView = itemView.findViewById(R.id.tv_nickname);
            TextStyler.apply(nicknameView);

            // Both targets share onClick, which tells them apart by view id.
            avatarView.setOnClickListener(this);
            llClick.setOnClickListener(this);
        }

        @Override
        public void bind() {
            int position = getAdapterPosition();
            if (items.get(position) instanceof IgnoredUserItem) {
                final IgnoredUserItem user = (IgnoredUserItem) items.get(getAdapterPosition());
                // The avatar loads only when a loader exists and the URL is non-empty. Otherwise
                // it is set INVISIBLE rather than GONE, so the row layout keeps its space.
                boolean canLoad = imageLoader != null && user.getAvatarUrl() != null && !user.getAvatarUrl().isEmpty();

                avatarView.setVisibility(canLoad ? View.VISIBLE : View.INVISIBLE);
                if (canLoad) {
                    imageLoader.load(avatarView, user.getAvatarUrl(), user.getPlaceholder());
                }

                onlineView.setImageResource(AppUtils.getOnlineStatusIcon(user.lastSeen));
                nicknameView.setText(user.nickname);
            }
            // The first row gets small top padding and later rows extra-small, giving the list
            // more space at its top. Padding and text size apply even when the item is not an
            // IgnoredUserItem.
            frameLayout.setPadding(paddingSmall, position == 0 ? paddingSmall : paddingExtraSmall, paddingSmall, paddingExtraSmall);
            // textSize is applied as pixels.
            nicknameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        @Override
        public void onClick(View v) {
            // Clicks on rows without a position, or whose item is not an IgnoredUserItem, do
            // nothing. The avatar opens the profile, and the rest of the row sends REPLY_ON_MESSAGE.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (items.get(getAdapterPosition()) instanceof IgnoredUserItem) {
                final IgnoredUserItem user = (IgnoredUserItem) items.get(getAdapterPosition());
                switch (v.getId()) {
                    case R.id.iv_avatar:
                        listener.onItemAction(QuitData.Action.OPEN_PROFILE, user);
                        break;

                    case R.id.ll_click:
                        listener.onItemAction(QuitData.Action.REPLY_ON_MESSAGE, user);
                        break;
                }
            }
        }
    }
}
