/*
 * Binds a mixed list of ListItem subclasses to a RecyclerView, choosing a layout and a bind method
 * from each item's integer view type. onCreateViewHolder and onBindViewHolder switch on the same
 * type numbers, so a new type needs a case in both; a type with no create case gets a
 * LoadingViewHolder. Each bind method fills its holder, applies the pixel text sizes cached by
 * initTextSizes, and attaches lambdas that send clicks, by view id, to an on...Click handler. The
 * handlers turn taps into QuitData.Action events on the shared ActionListener, or call
 * MainActivity directly to edit, share or open the image viewer. Some handlers first change item
 * state in place (likes, expand state, load-more score) and update the holder themselves.
 */
package app.adapter2;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.viewholders.ChatUserViewHolder;
import app.viewholders.TextIconViewHolder;
import app.viewholders.UserComplainViewHolder;
import app.viewholders.NicknameViewHolder;
import app.viewholders.CommentViewHolder;
import app.viewholders.ItemCountViewHolder;
import app.viewholders.EmptyViewHolder;
import app.viewholders.PremiumViewHolder;
import app.viewholders.LoadingViewHolder;
import app.viewholders.UnlockViewHolder;
import app.viewholders.ProfileViewHolder;
import app.viewholders.SmallPostViewHolder;
import app.viewholders.CommentViewHolder2;
import app.viewholders.PostViewHolder;
import app.viewholders.CountViewHolder;
import app.viewholders.UserCounterViewHolder;

import app.util.AppUtils;
import app.util.QuitData;

import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.model.ListItem;
import app.model.NotificationItem;
import app.model.ScoreItem;
import app.model.ProgressItem;
import app.model.PostItem;
import app.model.Comment;
import app.model.Item;
import app.model.GalleryItem;
import app.model.Attachment;
import app.model.FormattedText;
import app.model.Caption;
import app.model.Author;
import app.model.BanListItem;
import app.model.IgnoredUserItem;
import app.model.TrollItem;
import app.model.HeaderItem;
import app.model.Friend;
import app.model.SmokingStats;
import app.model.DatedItem;

import app.image.ImageLoader;

/**
 * The adapter keeps the list reference it is given. Positions, view types and item fields are read
 * from that list at bind time and again at click time, so any change to the list needs a notify
 * call before the rows match it.
 */
public class FeedAdapter extends RecyclerView.Adapter {

    /**
     * This is the one outlet for user actions, and the three strings mean different things per
     * action. Most actions send an id as key. SET_LIKE and the OPEN_COMMENTS and OPEN_LIKES
     * actions send an author or post id plus a post key. SNACKBAR carries its message in key,
     * MSG_ANSWER carries the trimmed reply body in postId, and LOAD_COMPLAINS fills all three.
     * Unused slots get empty strings.
     */
    public interface ActionListener {
        void onAction(QuitData.Action action, String key, String postId, String text);
    }

    private MainActivity activity;
    /**
     * Each bind method casts its element to the class it expects for that view type. An item whose
     * getViewType does not match its class fails with a ClassCastException when it is bound.
     */
    private List items;
    /**
     * Loads avatars. When it is null, every avatar view is set INVISIBLE rather than GONE, so rows
     * keep their layout.
     */
    private ImageLoader imageLoader;
    /**
     * Loads post and notification images. When it is null, those image views are set GONE.
     */
    private ImageLoader bannerLoader;
    private ActionListener actionListener;
    /**
     * Compared with post.userId and post.author in showPostMenu to decide which post menu entries
     * stay.
     */
    private String currentUserId;
    /**
     * The values 1 and 2 change which post menu entries stay and whether the locked-account row
     * shows its buttons. Every other value takes the other branch.
     */
    private int feedMode;

    /**
     * These pixel sizes are filled by initTextSizes and applied with COMPLEX_UNIT_PX in every bind
     * method, so AppUtils is not called on each bind.
     */
    private float titleTextSize;
    private float subtitleTextSize;
    private float buttonTextSize;
    private float captionTextSize;
    private float nameTextSize;
    private float handleTextSize;
    private float bodyTextSize;
    private float smallTextSize;
    private float countTextSize;
    private float timeTextSize;
    private float headerTextSize;
    private float dateTextSize;

    public FeedAdapter(MainActivity activity,
                       List items,
                       ImageLoader imageLoader,
                       ImageLoader bannerLoader,
                       ActionListener actionListener,
                       String currentUserId,
                       int feedMode) {
        this.activity = activity;
        this.items = items;
        this.imageLoader = imageLoader;
        this.bannerLoader = bannerLoader;
        this.actionListener = actionListener;
        this.currentUserId = currentUserId;
        this.feedMode = feedMode;
        // initTextSizes reads from activity, so it has to run after that field is assigned.
        initTextSizes();
    }

    /**
     * Resets the body to the full text, makes it visible and hides the toggle before branching,
     * because holders are recycled and would otherwise keep the previous row's state. Empty text
     * hides the body. Collapsed shows getPreview with the open label, and expanded keeps the full
     * text with the close label. A post in none of these states shows the full text with no
     * toggle.
     */
    private void bindExpandButton(PostViewHolder holder, Comment post) {
        holder.text.setText(post.text);
        holder.text.setVisibility(View.VISIBLE);
        holder.readMore.setVisibility(View.GONE);
        if (post.isEmpty()) {
            holder.text.setVisibility(View.GONE);
        } else if (post.isCollapsed()) {
            holder.text.setText(post.getPreview());
            holder.readMore.setText(activity.getString(R.string.open_text));
            holder.readMore.setVisibility(View.VISIBLE);
        } else if (post.isExpanded()) {
            holder.readMore.setText(activity.getString(R.string.close_text));
            holder.readMore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the image only when bannerLoader exists and the post has an image. topMargin is 0 dp
     * when the post has no text, so the image sits right under the header. Otherwise it is 5 dp,
     * which separates the image from the text above it.
     */
    private void bindPostImage(PostViewHolder holder, Comment post) {
        boolean hasImage = bannerLoader != null && post.getImageUrl() != null && !post.getImage().isEmpty();
        if (hasImage) {
            holder.image.setVisibility(View.VISIBLE);
            bannerLoader.load(holder.image, post.getImageUrl(), 0);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
        params.topMargin = AppUtils.dpToPx(activity, post.isEmpty() ? 0 : 5);
    }

    /**
     * Type 170 row: the online icon is hidden and the time text is shown. The frame and the delete
     * icon share one listener, and onBanListClick tells them apart by view id.
     */
    private void bindBanListItem(ChatUserViewHolder holder, int position) {
        BanListItem item = (BanListItem) items.get(position);
        boolean hasAvatar = imageLoader != null && item.getAvatarUrl() != null && !item.getAvatarUrl().isEmpty();
        holder.avatar.setVisibility(hasAvatar ? View.VISIBLE : View.INVISIBLE);
        if (hasAvatar) {
            imageLoader.load(holder.avatar, item.getAvatarUrl(), item.getPlaceholder());
        }
        holder.nickname.setText(item.nickname);
        holder.time.setText(item.time);
        holder.online.setVisibility(View.GONE);
        holder.nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize);
        holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
        View.OnClickListener listener = v -> onBanListClick(item, v);
        holder.frame.setOnClickListener(listener);
        holder.delete.setOnClickListener(listener);
    }

    /**
     * Type 110 row. Unlike the 120 and 170 rows, which use the same holder, it shows the online
     * icon from lastSeen and sets no time text. Its delete tap goes to onUserItemClick.
     */
    private void bindBlackListItem(ChatUserViewHolder holder, int position) {
        IgnoredUserItem item = (IgnoredUserItem) items.get(position);
        boolean hasAvatar = imageLoader != null && item.getAvatarUrl() != null && !item.getAvatarUrl().isEmpty();
        holder.avatar.setVisibility(hasAvatar ? View.VISIBLE : View.INVISIBLE);
        if (hasAvatar) {
            imageLoader.load(holder.avatar, item.getAvatarUrl(), item.getPlaceholder());
        }
        holder.nickname.setText(item.nickname);
        holder.online.setImageResource(AppUtils.getOnlineStatusIcon(item.lastSeen));
        holder.nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize);
        View.OnClickListener listener = v -> onUserItemClick(item, v);
        holder.frame.setOnClickListener(listener);
        holder.delete.setOnClickListener(listener);
    }

    /**
     * The count and colours change locally before the listener is told, and SET_LIKE is sent
     * the same way in both directions.
     */
    private void toggleLike(PostViewHolder holder, Comment post) {
        // liked flips and likes moves by one in the same direction. A count of 4 becomes 5 on like
        // and returns to 4 on unlike, and the view changes before the listener hears of it.
        if (post.liked) {
            post.liked = false;
            post.likes -= 1;
        } else {
            post.liked = true;
            post.likes += 1;
        }
        bindLikeState(holder, post);
        actionListener.onAction(QuitData.Action.SET_LIKE, post.getAuthor(), post.getPostKey(), "");
    }

    /**
     * Type 120 row, with the same holder class as 110 and 170. The online icon is hidden, and a
     * delete tap sends REMOVE with the userId through onIgnoreListClick.
     */
    private void bindIgnoreListItem(ChatUserViewHolder holder, int position) {
        IgnoredUserItem item = (IgnoredUserItem) items.get(position);
        boolean hasAvatar = imageLoader != null && item.getAvatarUrl() != null && !item.getAvatarUrl().isEmpty();
        holder.avatar.setVisibility(hasAvatar ? View.VISIBLE : View.INVISIBLE);
        if (hasAvatar) {
            imageLoader.load(holder.avatar, item.getAvatarUrl(), item.getPlaceholder());
        }
        holder.nickname.setText(item.nickname);
        holder.online.setVisibility(View.GONE);
        holder.nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize);
        View.OnClickListener listener = v -> onIgnoreListClick(item, v);
        holder.frame.setOnClickListener(listener);
        holder.delete.setOnClickListener(listener);
    }

    /**
     * Header fill shared by both post row types. getGender is passed as the placeholder argument
     * to imageLoader, and the online icon comes from lastVisit.
     */
    private void bindPostHeader(PostViewHolder holder, Comment post) {
        boolean hasAvatar = imageLoader != null && post.getAvatarUrl() != null && !post.getAvatarUrl().isEmpty();
        holder.avatar.setVisibility(hasAvatar ? View.VISIBLE : View.INVISIBLE);
        if (hasAvatar) {
            imageLoader.load(holder.avatar, post.getAvatarUrl(), post.getGender());
        }
        holder.nickname.setText(post.nickname);
        holder.time.setText(post.date);
        holder.online.setImageResource(AppUtils.getOnlineStatusIcon(post.lastVisit));
    }

    /**
     * Type 160 row backed by a Friend item. The frame, the delete icon and the root layout all go
     * to onComplainClick, which picks an action from the tapped view's id.
     */
    private void bindComplainItem(CommentViewHolder holder, int position) {
        Friend item = (Friend) items.get(position);
        boolean hasAvatar = imageLoader != null && item.getAvatarUrl() != null && !item.getAvatarUrl().isEmpty();
        holder.avatar.setVisibility(hasAvatar ? View.VISIBLE : View.INVISIBLE);
        if (hasAvatar) {
            imageLoader.load(holder.avatar, item.getAvatarUrl(), item.getGender());
        }
        holder.nickname.setText(item.nickname);
        holder.online.setImageResource(AppUtils.getOnlineStatusIcon(item.lastSeen));
        holder.message.setText(item.message);
        holder.time.setText(item.lastSeenText);
        // An empty comment hides the comment line.
        if (!item.comment.isEmpty()) {
            holder.comment.setVisibility(View.VISIBLE);
            holder.comment.setText(item.comment);
        } else {
            holder.comment.setVisibility(View.GONE);
        }
        View.OnClickListener listener = v -> onComplainClick(item, v);
        holder.frame.setOnClickListener(listener);
        holder.delete.setOnClickListener(listener);
        holder.rootLayout.setOnClickListener(listener);
        holder.nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize);
        holder.message.setTextSize(TypedValue.COMPLEX_UNIT_PX, captionTextSize);
        holder.comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, captionTextSize);
        holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
    }

    /**
     * The vibrate event is sent before the popup is built. Each menu starts from its full resource
     * and entries are removed from it, so whatever is not removed is shown.
     */
    private void showPostMenu(View anchor, int position, ListItem item) {
        actionListener.onAction(QuitData.Action.VIBRATE, "", "", "");
        PopupMenu popupMenu = new PopupMenu(activity, anchor, Gravity.END);
        if (item.getViewType() == 20) {
            popupMenu.inflate(R.menu.popup_menu_post);
            Menu menu = popupMenu.getMenu();
            Comment post = (Comment) item;
            if (post.text.isEmpty()) menu.removeItem(R.id.item_post_copy);
            if (post.image.isEmpty()) menu.removeItem(R.id.item_post_share);
            // When feedMode is not 1 or 2, the branch depends on who the viewer is. If the viewer
            // is both post.userId and post.author, complain is removed. If the viewer is only the
            // author, edit is removed; if neither, edit and remove go; if only the userId,
            // complain goes. For feedMode 1 or 2, only complain is removed.
            boolean isAllPosts = feedMode == 1 || feedMode == 2;
            if (!isAllPosts) {
                boolean isOwnPost = currentUserId.equals(post.userId);
                boolean isOnOwnProfile = currentUserId.equals(post.author);
                if (isOnOwnProfile) {
                    menu.removeItem(isOwnPost ? R.id.item_post_complain : R.id.item_post_edit);
                } else if (!isOwnPost) {
                    menu.removeItem(R.id.item_post_edit);
                    menu.removeItem(R.id.item_post_remove);
                } else {
                    menu.removeItem(R.id.item_post_complain);
                }
            } else {
                menu.removeItem(R.id.item_post_complain);
            }
        } else if (item.getViewType() == 30) {
            popupMenu.inflate(R.menu.popup_menu_news);
            Menu menu = popupMenu.getMenu();
            Comment post = (Comment) item;
            if (post.text.isEmpty()) menu.removeItem(R.id.item_post_copy);
            if (post.image.isEmpty()) menu.removeItem(R.id.item_post_share);
            boolean isAllPosts = feedMode == 1 || feedMode == 2;
            if (isAllPosts || currentUserId.equals(post.userId)) {
                menu.removeItem(R.id.item_post_complain);
            }
        }
        // The position captured here is passed on to editPost and REMOVE_POST. It is the row index
        // at the moment the popup opened.
        popupMenu.setOnMenuItemClickListener(menuItem -> onPostMenuItemClick(item, position, menuItem));
        popupMenu.setOnDismissListener(FeedAdapter::dismissPopup);
        popupMenu.show();
    }

    /**
     * A progress of 0 hides the whole row. Otherwise the plural array is picked by view type;
     * types 82, 112 and 122 share one array. Every type that onBindViewHolder sends here is
     * listed, so the last fallback is not reached from it. Example: type 62 with progress 3
     * formats 3 with amount_subscriptions and the lang string. The text size is set in both
     * branches.
     */
    private void bindCountItem(ItemCountViewHolder holder, int position) {
        ProgressItem item = (ProgressItem) items.get(position);
        if (item.progress == 0) {
            holder.rootLayout.setVisibility(View.GONE);
        } else {
            holder.rootLayout.setVisibility(View.VISIBLE);
            int type = item.getViewType();
            int pluralRes = type == 52 ? R.array.amount_subscribers
                    : type == 62 ? R.array.amount_subscriptions
                    : type == 32 ? R.array.amount_news
                    : type == 102 ? R.array.amount_likes
                    : (type == 82 || type == 112 || type == 122) ? R.array.amount_humans
                    : type == 7 ? R.array.amount_notifs
                    : type == 152 ? R.array.amount_trolls
                    : type == 162 ? R.array.amount_complains
                    : type == 172 ? R.array.amount_blocks
                    : R.array.amount_emptys;
            String lang = activity.getString(R.string.lang);
            holder.itemCount.setText(AppUtils.formatCountWithUnit(activity, item.progress, pluralRes, lang));
        }
        holder.itemCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
    }

    /**
     * The message comes from AppUtils and depends only on the view type. No other item data is
     * used.
     */
    private void bindEmptyItem(EmptyViewHolder holder, int position) {
        ListItem item = (ListItem) items.get(position);
        holder.empty.setText(AppUtils.getEmptyListMessage(activity, item.getViewType()));
        holder.empty.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTextSize);
    }

    /**
     * Type 93 row backed by an Attachment item.
     */
    private void bindInfoItem(PremiumViewHolder holder, int position) {
        Attachment item = (Attachment) items.get(position);
        // icon is passed straight to setImageResource, so it must hold a drawable resource id.
        holder.image.setImageResource(item.icon);
        holder.title.setText(item.title);
        holder.text.setText(item.text);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleTextSize);
    }

    /**
     * Type 94 row. If item.text equals the all-zero timestamp string, the blocked message ends
     * with a period. Otherwise it is followed by the "to" string and item.text. The unlock and
     * show-profile buttons and their shared listener appear only when feedMode is 1 or 2.
     */
    private void bindLockedAccountItem(UnlockViewHolder holder, int position) {
        Caption item = (Caption) items.get(position);
        holder.image.setImageResource(R.drawable.logo);
        holder.title.setText(R.string.attention);
        holder.text.setText(activity.getString(R.string.account_blocked) + (
                item.text.equals("0000-00-00 00:00:00")
                        ? "."
                        : " " + activity.getString(R.string.to) + " " + item.text));
        boolean isOwnProfile = feedMode == 1 || feedMode == 2;
        if (isOwnProfile) {
            holder.unlock.setVisibility(View.VISIBLE);
            holder.showProfile.setVisibility(View.VISIBLE);
            View.OnClickListener listener = v -> onLockedClick(v);
            holder.unlock.setOnClickListener(listener);
            holder.showProfile.setOnClickListener(listener);
        } else {
            holder.unlock.setVisibility(View.GONE);
            holder.showProfile.setVisibility(View.GONE);
        }
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleTextSize);
        holder.unlock.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        holder.showProfile.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
    }

    /**
     * Serves types 50, 60 and 80. The action button is shown for 60, labelled unsubscribe, and for
     * 50, labelled remove. Type 80 hides the button, so only frame taps reach onMemberClick for
     * that type.
     */
    private void bindMemberItem(ProfileViewHolder holder, int position) {
        Author item = (Author) items.get(position);
        int type = item.getViewType();
        boolean hasAvatar = imageLoader != null && item.getAvatarThumbUrl() != null && !item.getAvatarThumbUrl().isEmpty();
        holder.avatar.setVisibility(hasAvatar ? View.VISIBLE : View.INVISIBLE);
        if (hasAvatar) {
            imageLoader.load(holder.avatar, item.getAvatarThumbUrl(), item.getGender());
        }
        holder.nickname.setText(item.name);

        holder.online.setImageResource(
                AppUtils.getOnlineStatusIcon(item.lastVisit));

        holder.nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize);
        holder.action.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        View.OnClickListener listener = v -> onMemberClick(item, type, v);
        holder.frame.setOnClickListener(listener);
        if (type == 60 || type == 50) {
            holder.action.setText(type == 60 ? R.string.unsubscribe : R.string.remove_);
            holder.action.setVisibility(View.VISIBLE);
            holder.action.setOnClickListener(listener);
        } else {
            holder.action.setVisibility(View.GONE);
        }
    }

    /**
     * The load-more row state lives in item.score: 0 shows the green load-more button, 1 the red
     * repeat button, 2 the spinner, and any other value hides both. bindLoadMoreNotifs,
     * bindLoadMorePosts and bindLoadMoreUsers use the same scheme and differ only in their click
     * handler.
     */
    private void bindLoadMoreSubscribers(LoadingViewHolder holder, int position) {
        ScoreItem item = (ScoreItem) items.get(position);
        switch (item.score) {
            case 0:
            case 1:
                holder.nextText.setText(activity.getString(item.score == 0 ? R.string.load_more : R.string.repeat));
                holder.nextText.setBackgroundResource(item.score == 0 ? R.drawable.oval_btn_small_green : R.drawable.oval_btn_small_red);
                holder.nextText.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
                break;
            case 2:
                holder.nextText.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
                break;
            default:
                holder.nextText.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                break;
        }
        holder.nextText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        // The listener is attached even while nextText is hidden. The click handler then sets
        // score to 2, so the next bind keeps the spinner.
        holder.nextText.setOnClickListener(v -> onLoadMoreSubscribers(position, item, holder, v));
    }

    /**
     * Type 30 row. It runs the same shared fill steps as bindProfilePost, then binds the second
     * user block that only SmallPostViewHolder has.
     */
    private void bindPostItem(SmallPostViewHolder holder, int position) {
        PostItem item = (PostItem) items.get(position);
        bindPostHeader(holder, item);
        bindPostImage(holder, item);
        bindExpandButton(holder, item);
        bindLikeState(holder, item);
        bindPostFooterColors(holder, item);
        // When the poster and the shared user are the same, the second block is hidden and the
        // main time is shown. Otherwise the post date moves into time2 and the main time is
        // hidden.
        if (item.userId.equals(item.sharedUserId)) {
            holder.frame2.setVisibility(View.GONE);
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.frame2.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.GONE);
            boolean hasSharedAvatar = imageLoader != null && item.getSharedAvatarUrl() != null && !item.getSharedAvatarUrl().isEmpty();
            holder.avatar2.setVisibility(hasSharedAvatar ? View.VISIBLE : View.INVISIBLE);
            if (hasSharedAvatar) {
                imageLoader.load(holder.avatar2, item.getSharedAvatarUrl(), item.getGender());
            }
            holder.nickname2.setText(item.sharedNickname);
            holder.time2.setText(item.date);
            holder.online2.setImageResource(AppUtils.getOnlineStatusIcon(item.lastSeen));
        }
        // One listener serves nine views, and onPostClick picks the action from the tapped view's
        // id.
        View.OnClickListener listener = v -> onPostClick(holder, position, item, v);
        holder.menu.setOnClickListener(listener);
        holder.frame.setOnClickListener(listener);
        holder.userLayout.setOnClickListener(listener);
        holder.userLayout2.setOnClickListener(listener);
        holder.readMore.setOnClickListener(listener);
        holder.likeButton.setOnClickListener(listener);
        holder.likeCount.setOnClickListener(listener);
        holder.commentButton.setOnClickListener(listener);
        holder.commentCount.setOnClickListener(listener);
        holder.likeButton.setOnLongClickListener(v -> onPostLongClick(item, v));
        holder.nickname2.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
        holder.time2.setTextSize(TypedValue.COMPLEX_UNIT_PX, handleTextSize);
        holder.nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize);
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, captionTextSize);
        holder.readMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        holder.likeCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTextSize);
        holder.commentCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTextSize);
        holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
    }

    /**
     * Notification load-more row. Its state comes from item.score as in bindLoadMoreSubscribers,
     * and a tap goes to onLoadMoreNotifs.
     */
    private void bindLoadMoreNotifs(LoadingViewHolder holder, int position) {
        ScoreItem item = (ScoreItem) items.get(position);
        switch (item.score) {
            case 0:
            case 1:
                holder.nextText.setText(activity.getString(item.score == 0 ? R.string.load_more : R.string.repeat));
                holder.nextText.setBackgroundResource(item.score == 0 ? R.drawable.oval_btn_small_green : R.drawable.oval_btn_small_red);
                holder.nextText.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
                break;
            case 2:
                holder.nextText.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
                break;
            default:
                holder.nextText.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                break;
        }
        holder.nextText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        holder.nextText.setOnClickListener(v -> onLoadMoreNotifs(position, item, holder, v));
    }

    /**
     * Serves notification types 0 to 5 and 9 to 13. Avatar, image and message are filled first;
     * the switch then builds the title and the comment line per type. Types 12 and 13 set the
     * message visible again even when isHidden hid it above.
     */
    private void bindNotificationItem(CommentViewHolder2 holder, int position) {
        NotificationItem item = (NotificationItem) items.get(position);
        int type = item.getViewType();
        boolean hasAvatar = imageLoader != null && item.getAvatarUrl() != null && !item.getAvatarUrl().isEmpty();
        holder.avatar.setVisibility(hasAvatar ? View.VISIBLE : View.INVISIBLE);

        holder.online.setImageResource(
                AppUtils.getOnlineStatusIcon(item.lastSeen));

        if (hasAvatar) {
            imageLoader.load(holder.avatar, item.getAvatarUrl(), item.getPlaceholder());
        }
        // The image's top margin is 0 dp when the message is hidden and 5 dp otherwise, the same
        // rule bindPostImage follows for post text.
        boolean hasImage = bannerLoader != null && item.getImageUrl() != null && !item.getImageUrl().isEmpty();
        if (hasImage) {
            holder.image.setVisibility(View.VISIBLE);
            bannerLoader.load(holder.image, item.getImageUrl(), 0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
            params.topMargin = AppUtils.dpToPx(activity, item.isHidden() ? 0 : 5);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        if (item.isHidden()) {
            holder.message.setVisibility(View.GONE);
        } else {
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(item.message);
        }
        // Each title is the author name followed by a newline (types 0 and 9) or a space (the
        // others), then the smaller grey text from getNotificationText.
        switch (type) {
            case 0:
                holder.title.setText(buildTitleSpan(item.author + "\n", AppUtils.getNotificationText(activity, type, item.getPlaceholder())));
                // Type 0 shows the comment as a plain line, with no read-more toggle.
                bindTextLine(holder, item.comment);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 10:
            case 11:
                holder.title.setText(buildTitleSpan(item.author + " ", AppUtils.getNotificationText(activity, type, item.getPlaceholder())));
                // These types get an expandable comment driven by the item's collapsed and
                // expanded state.
                bindNotificationText(holder, item);
                break;
            case 9:
                holder.title.setText(buildTitleSpan(item.author + "\n", AppUtils.getNotificationText(activity, type, item.getPlaceholder())));
                // Type 9 shows a fixed string instead of item data.
                bindTextLine(holder, activity.getString(R.string.prevent_default));
                break;
            // Type 12 puts item.comment in the message view, hides the comment frame and shows the
            // answer button. A tap on that button goes to onMessageAnswerClick.
            case 12:
                holder.title.setText(buildTitleSpan(item.author + " ", AppUtils.getNotificationText(activity, type, item.getPlaceholder())));
                holder.message.setVisibility(View.VISIBLE);
                holder.message.setText(item.comment);
                holder.commentFrame.setVisibility(View.GONE);
                holder.answer.setVisibility(View.VISIBLE);
                holder.answer.setOnClickListener(v -> onMessageAnswerClick(item, v));
                break;
            case 13:
                holder.title.setText(buildTitleSpan(item.author + " ", AppUtils.getNotificationText(activity, type, item.getPlaceholder())));
                holder.message.setVisibility(View.VISIBLE);
                holder.message.setText(item.message);
                bindTextLine(holder, item.comment);
                break;
        }
        holder.time.setText(item.time);
        // The frame, the user layout and the read-more label share one listener.
        // onNotificationClick routes the tap by view id.
        View.OnClickListener listener = v -> onNotificationClick(item, holder, v);
        holder.frame.setOnClickListener(listener);
        holder.userLayout.setOnClickListener(listener);
        holder.readMore.setOnClickListener(listener);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        holder.message.setTextSize(TypedValue.COMPLEX_UNIT_PX, captionTextSize);
        holder.comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, captionTextSize);
        holder.readMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
        holder.answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
    }

    /**
     * Type 20 row. It runs the same shared fill steps as bindPostItem, and its taps go to
     * onPostViewClick.
     */
    private void bindProfilePost(PostViewHolder holder, int position) {
        Comment item = (Comment) items.get(position);
        bindPostHeader(holder, item);
        bindPostImage(holder, item);
        bindExpandButton(holder, item);
        bindLikeState(holder, item);
        bindPostFooterColors(holder, item);
        View.OnClickListener listener = v -> onPostViewClick(holder, position, item, v);
        holder.menu.setOnClickListener(listener);
        holder.frame.setOnClickListener(listener);
        holder.userLayout.setOnClickListener(listener);
        holder.readMore.setOnClickListener(listener);
        holder.likeButton.setOnClickListener(listener);
        holder.likeCount.setOnClickListener(listener);
        holder.commentButton.setOnClickListener(listener);
        holder.commentCount.setOnClickListener(listener);
        // Long presses on the like button go to onProfilePostLongClick; short taps on the same
        // button go to the listener above.
        holder.likeButton.setOnLongClickListener(v -> onProfilePostLongClick(item, v));
        holder.nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize);
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, captionTextSize);
        holder.readMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        holder.likeCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTextSize);
        holder.commentCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTextSize);
        holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize);
    }

    /**
     * Type 22 row. A progress of 0 hides only countLayout, so the mode button stays. The button
     * label follows isAllPosts, and a tap flips the mode through onProfileUpdate.
     */
    private void bindPostCount(CountViewHolder holder, int position) {
        HeaderItem item = (HeaderItem) items.get(position);
        if (item.progress == 0) {
            holder.countLayout.setVisibility(View.GONE);
        } else {
            holder.countLayout.setVisibility(View.VISIBLE);
            String lang = activity.getString(R.string.lang);
            holder.countText.setText(AppUtils.formatCountWithUnit(activity, item.progress, R.array.amount_news, lang));
        }
        holder.countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
        holder.postVisButton.setText(item.isAllPosts()
                ? R.string.all_posts : R.string.user_posts);
        holder.postVisButton.setOnClickListener(v -> onProfileUpdate(item, holder, v));
    }

    /**
     * Serves types 23 and 33. Same score scheme as bindLoadMoreSubscribers, and a tap goes to
     * onLoadMorePosts.
     */
    private void bindLoadMorePosts(LoadingViewHolder holder, int position) {
        ScoreItem item = (ScoreItem) items.get(position);
        switch (item.score) {
            case 0:
            case 1:
                holder.nextText.setText(activity.getString(item.score == 0 ? R.string.load_more : R.string.repeat));
                holder.nextText.setBackgroundResource(item.score == 0 ? R.drawable.oval_btn_small_green : R.drawable.oval_btn_small_red);
                holder.nextText.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
                break;
            case 2:
                holder.nextText.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
                break;
            default:
                holder.nextText.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                break;
        }
        holder.nextText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        holder.nextText.setOnClickListener(v -> onLoadMorePosts(position, item, holder, v));
    }

    /**
     * Type 130 row. num shows position + 4, so position 0 reads "4" and position 5 reads "9".
     * bindCounterText reads the same item again to fill the counter.
     */
    private void bindUserCounter(UserCounterViewHolder holder, int position) {
        DatedItem item = (DatedItem) items.get(position);
        boolean hasAvatar = imageLoader != null && item.getAvatarThumbUrl() != null && !item.getAvatarThumbUrl().isEmpty();
        holder.avatar.setVisibility(hasAvatar ? View.VISIBLE : View.INVISIBLE);
        if (hasAvatar) {
            imageLoader.load(holder.avatar, item.getAvatarThumbUrl(), item.getGender());
        }
        holder.num.setText(String.valueOf(position + 4));
        holder.nickname.setText(item.nickname);

        holder.online.setImageResource(
                AppUtils.getOnlineStatusIcon(item.lastVisit));

        holder.nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize);
        holder.counter.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        bindCounterText(holder, position);
        View.OnClickListener listener = v -> onRatingClick(item, v);
        holder.frame.setOnClickListener(listener);
    }

    /**
     * Serves types 140 to 147. The icon comes from the view type, the title is plain text and the
     * body is the item's spanned text.
     */
    private void bindStatsItem(TextIconViewHolder holder, int position) {
        FormattedText item = (FormattedText) items.get(position);
        int type = item.getViewType();
        holder.icon.setImageResource(iconForStatType(type));
        holder.title.setText(item.plainText);
        holder.text.setText(item.spanned);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleTextSize);
    }

    /**
     * Type 150 row. An empty note hides its line. The user frame, the row frame and the delete
     * icon share one listener, which onTrollClick routes by id.
     */
    private void bindTrollItem(UserComplainViewHolder holder, int position) {
        TrollItem item = (TrollItem) items.get(position);
        boolean hasAvatar = imageLoader != null && item.getAvatarUrl() != null && !item.getAvatarUrl().isEmpty();
        holder.avatar.setVisibility(hasAvatar ? View.VISIBLE : View.INVISIBLE);
        if (hasAvatar) {
            imageLoader.load(holder.avatar, item.getAvatarUrl(), item.getPlaceholder());
        }
        holder.nickname.setText(item.nickname);
        holder.online.setImageResource(AppUtils.getOnlineStatusIcon(item.lastSeen));
        String reason = item.getNote();
        if (reason.isEmpty()) {
            holder.allComplain.setVisibility(View.GONE);
        } else {
            holder.allComplain.setVisibility(View.VISIBLE);
            holder.allComplain.setText(reason);
        }
        holder.newComplain.setText(item.getBody());
        View.OnClickListener listener = v -> onTrollClick(item, v);
        holder.userFrame.setOnClickListener(listener);
        holder.frame.setOnClickListener(listener);
        holder.delete.setOnClickListener(listener);
        holder.nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize);
        holder.allComplain.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
        holder.newComplain.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
    }

    /**
     * Type 100 row. Only a frame tap does anything, and it opens the profile.
     */
    private void bindUserItem(NicknameViewHolder holder, int position) {
        IgnoredUserItem item = (IgnoredUserItem) items.get(position);
        boolean hasAvatar = imageLoader != null && item.getAvatarUrl() != null && !item.getAvatarUrl().isEmpty();
        holder.avatar.setVisibility(hasAvatar ? View.VISIBLE : View.INVISIBLE);
        if (hasAvatar) {
            imageLoader.load(holder.avatar, item.getAvatarUrl(), item.getPlaceholder());
        }
        holder.nickname.setText(item.nickname);
        holder.online.setImageResource(AppUtils.getOnlineStatusIcon(item.lastSeen));
        holder.nickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize);
        View.OnClickListener listener = v -> onUserFrameClick(item, v);
        holder.frame.setOnClickListener(listener);
    }

    /**
     * Type 103 row. Same score scheme as bindLoadMoreSubscribers, and a tap goes to
     * onLoadMoreUsers.
     */
    private void bindLoadMoreUsers(LoadingViewHolder holder, int position) {
        ScoreItem item = (ScoreItem) items.get(position);
        switch (item.score) {
            case 0:
            case 1:
                holder.nextText.setText(activity.getString(item.score == 0 ? R.string.load_more : R.string.repeat));
                holder.nextText.setBackgroundResource(item.score == 0 ? R.drawable.oval_btn_small_green : R.drawable.oval_btn_small_red);
                holder.nextText.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
                break;
            case 2:
                holder.nextText.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
                break;
            default:
                holder.nextText.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                break;
        }
        holder.nextText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        holder.nextText.setOnClickListener(v -> onLoadMoreUsers(position, item, holder, v));
    }

    /**
     * onBindViewHolder sends only types 140 to 147 to bindStatsItem, so the default icon is not
     * used from there.
     */
    private int iconForStatType(int type) {
        switch (type) {
            case 140: return R.drawable.ic_community;
            case 141: return R.drawable.ic_hourglass;
            case 142: return R.drawable.ic_cigarette_break;
            case 143: return R.drawable.ic_coins;
            case 144: return R.drawable.ic_smola;
            case 145: return R.drawable.ic_nicotine;
            case 146: return R.drawable.ic_economy_time;
            case 147: return R.drawable.ic_prolong_life;
            default: return R.drawable.ic_statistics;
        }
    }

    /**
     * The name keeps the default style. The format text gets the secondary colour and a 12 dp size
     * converted to pixels, with both spans covering the whole string. TextUtils.concat keeps the
     * spans, so a name ending in a newline puts the text on a second line and one ending in a
     * space runs on.
     */
    private CharSequence buildTitleSpan(String name, String format) {
        SpannableString first = new SpannableString(name);
        SpannableString message = new SpannableString(format);
        message.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity, R.color.text_secondary)),
                0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setSpan(new AbsoluteSizeSpan(AppUtils.dpToPx(activity, 12)),
                0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return TextUtils.concat(first, message);
    }

    /**
     * iv_delete sends UNLOCK_ACCOUNT with the row's userId. The locked-account row sends the same
     * action with an empty key.
     */
    private void onBanListClick(BanListItem item, View v) {
        int id = v.getId();
        if (id == R.id.frame) {
            actionListener.onAction(QuitData.Action.OPEN_PROFILE, item.userId, "", "");
        } else if (id == R.id.iv_delete) {
            actionListener.onAction(QuitData.Action.UNLOCK_ACCOUNT, item.userId, "", "");
        }
    }

    private void onUserItemClick(IgnoredUserItem item, View v) {
        int id = v.getId();
        if (id == R.id.frame) {
            actionListener.onAction(QuitData.Action.OPEN_PROFILE, item.userId, "", "");
        } else if (id == R.id.iv_delete) {
            // REMOVE here carries the numeric item id, while onIgnoreListClick sends the userId
            // with the same action.
            actionListener.onAction(QuitData.Action.REMOVE, String.valueOf(item.id), "", "");
        }
    }

    /**
     * frame_user opens item.userId, and iv_delete sends REMOVE_COMPLAIN with the numeric id. A tap
     * on ll_root reads the message as a link or falls back to item.name.
     */
    private void onComplainClick(Friend item, View v) {
        int id = v.getId();
        if (id == R.id.frame_user) {
            actionListener.onAction(QuitData.Action.OPEN_PROFILE, item.userId, "", "");
        } else if (id == R.id.iv_delete) {
            actionListener.onAction(QuitData.Action.REMOVE_COMPLAIN, String.valueOf(item.id), "", "");
        } else if (id == R.id.ll_root) {
            // Only a message containing both markers is read as a link; any other message opens the
            // profile named by item.name with no post key.
            if (item.message.contains("profile=") && item.message.contains("post=")) {
                // Link text looks like "profile=<id>&post=<key>&..."
                String profileId = item.message.substring(8, item.message.indexOf("&"));
                // Worked example: for "profile=42&post=ab&x", the first & is at 10, so profileId
                // is "42". The key starts at 8+2+6=16, and the end is searched from 11, finding &
                // at 18, so the key is "ab". These offsets assume the text starts with "profile=",
                // that "&post=" follows the id directly, and that another & follows the key.
                String postKey = item.message.substring(8 + profileId.length() + 6, item.message.indexOf("&", profileId.length() + 8 + 1));
                actionListener.onAction(QuitData.Action.OPEN_PROFILE, profileId, postKey, "");
            } else {
                actionListener.onAction(QuitData.Action.OPEN_PROFILE, item.name, "", "");
            }
        }
    }

    private void onIgnoreListClick(IgnoredUserItem item, View v) {
        int id = v.getId();
        if (id == R.id.frame) {
            actionListener.onAction(QuitData.Action.OPEN_PROFILE, item.userId, "", "");
        } else if (id == R.id.iv_delete) {
            actionListener.onAction(QuitData.Action.REMOVE, item.userId, "", "");
        }
    }

    /**
     * Both locked-row buttons send their action with empty strings. The view id alone picks
     * UNLOCK_ACCOUNT or SHOW_PROFILE.
     */
    private void onLockedClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_unlock) {
            actionListener.onAction(QuitData.Action.UNLOCK_ACCOUNT, "", "", "");
        } else if (id == R.id.tv_show_profile) {
            actionListener.onAction(QuitData.Action.SHOW_PROFILE, "", "", "");
        }
    }

    /**
     * The action button is only visible for types 50 and 60, so btnAction sends UNSUBSCRIBE for 60
     * and REMOVE_SUBSCRIBER for 50.
     */
    private void onMemberClick(Author item, int type, View v) {
        int id = v.getId();
        if (id == R.id.btnAction) {
            actionListener.onAction(type == 60 ? QuitData.Action.UNSUBSCRIBE : QuitData.Action.REMOVE_SUBSCRIBER,
                    String.valueOf(item.userId), "", "");
        } else if (id == R.id.frame) {
            actionListener.onAction(QuitData.Action.OPEN_PROFILE, item.userId, "", "");
        }
    }

    /**
     * Needs the row before it to be an Author; otherwise nothing happens and the button stays.
     * That row's id is sent as the paging cursor. Type 53 loads subscribers, 63 subscriptions, and
     * any other type (83) the search list. Nothing in this adapter sets score back from 2.
     */
    private void onLoadMoreSubscribers(int position, ScoreItem item, LoadingViewHolder holder, View v) {
        ListItem previous = (ListItem) items.get(position - 1);
        if (previous instanceof Author) {
            int nextType = ((ListItem) items.get(position)).getViewType();
            QuitData.Action action = nextType == 53
                    ? QuitData.Action.LOAD_SUBSCRIBERS_NEXT
                    : nextType == 63
                    ? QuitData.Action.LOAD_SUBSCRIPTIONS_NEXT
                    : QuitData.Action.LOAD_SEARCH_NEXT;
            actionListener.onAction(action, String.valueOf(((Author) previous).id), "", "");
            item.score = 2;
            holder.nextText.setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like and like count toggle the like locally; comment and comment count open comments; the
     * menu view opens the popup. The user layout opens post.userId, and ll_user_small opens the
     * shared user.
     */
    private void onPostClick(SmallPostViewHolder holder, int position, PostItem post, View v) {
        int id = v.getId();
        if (id == R.id.btn_like || id == R.id.tv_like_count) {
            toggleLike(holder, post);
        } else if (id == R.id.btn_comment || id == R.id.tv_comment_count) {
            actionListener.onAction(QuitData.Action.OPEN_COMMENTS_POST, post.getAuthor(), post.getPostKey(), "");
        } else if (id == R.id.view_menu) {
            showPostMenu(holder.menu, position, post);
        } else if (id == R.id.frame) {
            // A frame tap opens the viewer only when the post has an image; otherwise it does
            // nothing.
            if (!post.image.isEmpty()) {
                openImageViewer(position);
            }
        } else if (id == R.id.ll_user) {
            actionListener.onAction(QuitData.Action.OPEN_PROFILE, post.userId, "", "");
        } else if (id == R.id.tv_read_more) {
            toggleReadMore(holder, post);
        } else if (id == R.id.ll_user_small) {
            actionListener.onAction(QuitData.Action.OPEN_PROFILE, post.sharedUserId, "", "");
        }
    }

    /**
     * A long press on like with at least one like opens the likes list; with zero likes it sends a
     * snackbar text instead. Vibrate is sent either way.
     */
    private boolean onPostLongClick(PostItem post, View v) {
        if (v.getId() == R.id.btn_like) {
            actionListener.onAction(QuitData.Action.VIBRATE, "", "", "");
            if (post.likes > 0) {
                actionListener.onAction(QuitData.Action.OPEN_LIKES_POST, post.getAuthor(), post.getPostKey(), "");
            } else {
                actionListener.onAction(QuitData.Action.SNACKBAR, activity.getString(R.string.no_ratings), "", "");
            }
        }
        // Returning false reports the long press as not consumed.
        return false;
    }

    /**
     * Needs the row before it to be a NotificationItem, whose id is sent with LOAD_NEXT_NOTIF as
     * the cursor. Score and spinner then change as in onLoadMoreSubscribers.
     */
    private void onLoadMoreNotifs(int position, ScoreItem item, LoadingViewHolder holder, View v) {
        ListItem previous = (ListItem) items.get(position - 1);
        if (previous instanceof NotificationItem) {
            actionListener.onAction(QuitData.Action.LOAD_NEXT_NOTIF, String.valueOf(((NotificationItem) previous).id), "", "");
            item.score = 2;
            holder.nextText.setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A comment longer than 100 characters is cut to its first 90 plus "...". A 150-character
     * comment becomes 93 characters, while one of exactly 100 is sent unchanged.
     */
    private void onMessageAnswerClick(NotificationItem item, View v) {
        String body = item.comment.length() > 100
                ? item.comment.substring(0, 90) + "..."
                : item.comment;
        actionListener.onAction(QuitData.Action.MSG_ANSWER, item.userId, body, "");
    }

    /**
     * The view type is read again through getAdapterPosition at tap time, not taken from bind
     * time. Types 1 and 2 open post comments, 3 avatar comments, 4 and 5 the chat, 10 post likes
     * and 11 avatar likes. A frame tap on types 0, 9, 12 or 13 does nothing.
     */
    private void onNotificationClick(NotificationItem item, CommentViewHolder2 holder, View v) {
        int id = v.getId();
        if (id == R.id.frame) {
            int itemType = ((ListItem) items.get(holder.getAdapterPosition())).getViewType();
            if (itemType == 1 || itemType == 2) {
                actionListener.onAction(QuitData.Action.OPEN_COMMENTS_POST, item.getPostId(), item.getPostKey(), "");
            } else if (itemType == 3) {
                actionListener.onAction(QuitData.Action.OPEN_COMMENTS_AVATAR, item.getPostId(), item.getPostKey(), "");
            } else if (itemType == 4 || itemType == 5) {
                actionListener.onAction(QuitData.Action.OPEN_CHAT, "", "", "");
            } else if (itemType == 10) {
                actionListener.onAction(QuitData.Action.OPEN_LIKES_POST, item.getPostId(), item.getPostKey(), "");
            } else if (itemType == 11) {
                actionListener.onAction(QuitData.Action.OPEN_LIKES_AVATAR, item.getPostId(), item.getPostKey(), "");
            }
        } else if (id == R.id.ll_user) {
            actionListener.onAction(QuitData.Action.OPEN_PROFILE, item.userId, "", "");
        } else if (id == R.id.tv_read_more) {
            toggleTextExpand(holder, item);
        }
    }

    /**
     * Same routing as onPostClick for type 20 rows, except that ll_user opens post.userId only
     * when it differs from post.author. There is no shared user block to handle.
     */
    private void onPostViewClick(PostViewHolder holder, int position, Comment post, View v) {
        int id = v.getId();
        if (id == R.id.btn_like || id == R.id.tv_like_count) {
            toggleLike(holder, post);
        } else if (id == R.id.btn_comment || id == R.id.tv_comment_count) {
            actionListener.onAction(QuitData.Action.OPEN_COMMENTS_POST, post.getAuthor(), post.getPostKey(), "");
        } else if (id == R.id.view_menu) {
            showPostMenu(holder.menu, position, post);
        } else if (id == R.id.frame) {
            if (!post.image.isEmpty()) {
                openImageViewer(position);
            }
        } else if (id == R.id.ll_user) {
            if (!post.author.equals(post.userId)) {
                actionListener.onAction(QuitData.Action.OPEN_PROFILE, post.userId, "", "");
            }
        } else if (id == R.id.tv_read_more) {
            toggleReadMore(holder, post);
        }
    }

    /**
     * Same long-press rule as onPostLongClick, for the profile post row.
     */
    private boolean onProfilePostLongClick(Comment post, View v) {
        if (v.getId() == R.id.btn_like) {
            actionListener.onAction(QuitData.Action.VIBRATE, "", "", "");
            if (post.likes > 0) {
                actionListener.onAction(QuitData.Action.OPEN_LIKES_POST, post.getAuthor(), post.getPostKey(), "");
            } else {
                actionListener.onAction(QuitData.Action.SNACKBAR, activity.getString(R.string.no_ratings), "", "");
            }
        }
        return false;
    }

    /**
     * The HeaderItem's mode is toggled first, so the new label and the UPDATE_PROFILE event both
     * follow the new mode. The event carries no arguments.
     */
    private void onProfileUpdate(HeaderItem item, CountViewHolder holder, View v) {
        item.toggleMode();
        holder.postVisButton.setText(item.isAllPosts() ? R.string.all_posts : R.string.user_posts);
        actionListener.onAction(QuitData.Action.UPDATE_PROFILE, "", "", "");
    }

    /**
     * Needs the row before it to be a Comment, whose id is sent with LOAD_NEXT_POSTS as the
     * cursor. The spinner is then shown as in onLoadMoreSubscribers.
     */
    private void onLoadMorePosts(int position, ScoreItem item, LoadingViewHolder holder, View v) {
        ListItem previous = (ListItem) items.get(position - 1);
        if (previous instanceof Comment) {
            actionListener.onAction(QuitData.Action.LOAD_NEXT_POSTS, String.valueOf(((Comment) previous).id), "", "");
            item.score = 2;
            holder.nextText.setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);
        }
    }

    private void onRatingClick(DatedItem item, View v) {
        if (v.getId() == R.id.frame) {
            actionListener.onAction(QuitData.Action.OPEN_PROFILE, item.userId, "", "");
        }
    }

    /**
     * A frame tap sends LOAD_COMPLAINS with userId, avatar URL and nickname in the three slots.
     * frame_user opens the profile, and iv_delete sends REMOVE_TROLL.
     */
    private void onTrollClick(TrollItem item, View v) {
        int id = v.getId();
        if (id == R.id.frame) {
            actionListener.onAction(QuitData.Action.LOAD_COMPLAINS, item.userId, item.getAvatarUrl(), item.nickname);
        } else if (id == R.id.frame_user) {
            actionListener.onAction(QuitData.Action.OPEN_PROFILE, item.userId, "", "");
        } else if (id == R.id.iv_delete) {
            actionListener.onAction(QuitData.Action.REMOVE_TROLL, item.userId, "", "");
        }
    }

    private void onUserFrameClick(IgnoredUserItem item, View v) {
        if (v.getId() == R.id.frame) {
            actionListener.onAction(QuitData.Action.OPEN_PROFILE, item.userId, "", "");
        }
    }

    /**
     * Needs the row before it to be an IgnoredUserItem, whose id is sent with LOAD_NEXT_USERS as
     * the cursor. The spinner is then shown as in onLoadMoreSubscribers.
     */
    private void onLoadMoreUsers(int position, ScoreItem item, LoadingViewHolder holder, View v) {
        ListItem previous = (ListItem) items.get(position - 1);
        if (previous instanceof IgnoredUserItem) {
            actionListener.onAction(QuitData.Action.LOAD_NEXT_USERS, String.valueOf(((IgnoredUserItem) previous).id), "", "");
            item.score = 2;
            holder.nextText.setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each known entry returns true even when its instanceof check fails, and unknown ids return
     * false. Complain sends userId and the post's share query. Copy shows a snackbar only when
     * copyToClipboard reports success. Remove sends the item id and the popup position as strings.
     * Share asks the activity to load a bitmap from the image URL.
     */
    private boolean onPostMenuItemClick(ListItem item, int position, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.item_post_complain:
                if (item instanceof Comment) {
                    String query = ((Comment) item).buildShareQuery();
                    actionListener.onAction(QuitData.Action.SEND_COMPLAIN_POST, item.userId, query, "");
                }
                return true;
            case R.id.item_post_copy:
                if (item instanceof Comment && AppUtils.copyToClipboard(activity, ((Comment) item).text)) {
                    actionListener.onAction(QuitData.Action.SNACKBAR, activity.getString(R.string.text_copy), "", "");
                }
                return true;
            case R.id.item_post_edit:
                if (item instanceof Comment) {
                    activity.editPost(position, (Comment) item);
                }
                return true;
            case R.id.item_post_remove:
                actionListener.onAction(QuitData.Action.REMOVE_POST, String.valueOf(item.id), String.valueOf(position), "");
                return true;
            case R.id.item_post_share:
                if (item instanceof Comment) {
                    activity.loadBitmapAsync(Uri.parse(((Comment) item).getImageUrl()));
                }
                return true;
        }
        return false;
    }

    private static void dismissPopup(PopupMenu popupMenu) {

    }

    /**
     * Each size comes from its own AppUtils getter for the activity. Because bind methods apply
     * them with COMPLEX_UNIT_PX, the getters are treated as returning pixels.
     */
    private void initTextSizes() {
        titleTextSize = AppUtils.getMiddle1TextSize(activity);
        subtitleTextSize = AppUtils.getMiddleTextSizeB(activity);
        buttonTextSize = AppUtils.getMiddleTextSizeD(activity);
        captionTextSize = AppUtils.getMiddle1TextSizeC(activity);
        nameTextSize = AppUtils.getSmallTextSizeB(activity);
        handleTextSize = AppUtils.getExtraExtraSmallTextSize(activity);
        bodyTextSize = AppUtils.getMiddle1TextSizeD(activity);
        smallTextSize = AppUtils.getExtraSmallTextSizeB(activity);
        countTextSize = AppUtils.getSmallTextSizeC(activity);
        timeTextSize = AppUtils.getExtraSmallTextSize(activity);
        headerTextSize = AppUtils.getSmallTextSize(activity);
        dateTextSize = AppUtils.getMiddleTextSizeA(activity);
    }

    /**
     * Walks the whole list, adding every Comment that has an image to the gallery in list order,
     * and records the index of the entry whose file matches the tapped post. Example: for [A with
     * "a", a header, B without image, C with "c"], tapping C gives gallery [a, c] and index 1. If
     * two posts share a file, the later one sets the index.
     */
    private void openImageViewer(int position) {
        ArrayList gallery = new ArrayList();
        int selectedIndex = 0;
        String selectedFile = ((Comment) items.get(position)).getImage();
        for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            Object obj = iterator.next();
            if (obj instanceof Comment) {
                Comment post = (Comment) obj;
                if (!post.image.isEmpty()) {
                    GalleryItem galleryItem = new GalleryItem(post.getImage(), post.getAuthor(), post.getPostKey());
                    gallery.add(galleryItem);
                    if (selectedFile.equals(post.getImage())) {
                        selectedIndex = gallery.indexOf(galleryItem);
                    }
                }
            }
        }
        activity.openFragment(QuitData.Screen.FRAGMENT_IMAGE_VIEWER, true, new Item(
                "http://images.example/img/image/", gallery, selectedIndex, String.valueOf(1)));
    }

    /**
     * The view is updated first and the item's state second, so a later bindNotificationText shows
     * the same expanded or collapsed form.
     */
    private void toggleTextExpand(CommentViewHolder2 holder, NotificationItem item) {
        if (item.isCollapsed()) {
            holder.comment.setText(item.comment);
            holder.readMore.setText(activity.getString(R.string.close_text));
            item.expand();
        } else if (item.isExpanded()) {
            holder.comment.setText(item.getPreview());
            holder.readMore.setText(activity.getString(R.string.open_text));
            item.collapse();
        }
    }

    /**
     * Same rule as bindExpandButton, applied to the notification comment line. Everything is reset
     * to visible before branching, and empty text hides the comment frame as well as the text.
     */
    private void bindNotificationText(CommentViewHolder2 holder, NotificationItem item) {
        holder.comment.setText(item.comment);
        holder.commentFrame.setVisibility(View.VISIBLE);
        holder.comment.setVisibility(View.VISIBLE);
        holder.readMore.setVisibility(View.GONE);
        if (item.isEmpty()) {
            holder.commentFrame.setVisibility(View.GONE);
            holder.comment.setVisibility(View.GONE);
        } else if (item.isCollapsed()) {
            holder.comment.setText(item.getPreview());
            holder.readMore.setText(activity.getString(R.string.open_text));
            holder.readMore.setVisibility(View.VISIBLE);
        } else if (item.isExpanded()) {
            holder.readMore.setText(activity.getString(R.string.close_text));
            holder.readMore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps between full text and preview and then updates the post's state. The next
     * bindExpandButton reads that state, so the choice survives recycling.
     */
    private void toggleReadMore(PostViewHolder holder, Comment post) {
        if (post.isCollapsed()) {
            holder.text.setText(post.text);
            holder.readMore.setText(activity.getString(R.string.close_text));
            post.expand();
        } else if (post.isExpanded()) {
            holder.text.setText(post.getPreview());
            holder.readMore.setText(activity.getString(R.string.open_text));
            post.collapse();
        }
    }

    /**
     * The count text and the icon tint always get the same colour, the accent colour when the post
     * is commented.
     */
    private void bindPostFooterColors(PostViewHolder holder, Comment post) {
        holder.commentCount.setText(post.getCommentCountText());
        int color = androidx.core.content.ContextCompat.getColor(activity,
                post.commented ? R.color.text_accent : R.color.text_secondary);
        holder.commentCount.setTextColor(color);
        holder.commentButton.setColorFilter(color);
    }

    /**
     * Shows a single comment line with no toggle, also hiding any read-more label left by a
     * recycled holder.
     */
    private void bindTextLine(CommentViewHolder2 holder, String text) {
        holder.comment.setText(text);
        holder.commentFrame.setVisibility(View.VISIBLE);
        holder.comment.setVisibility(View.VISIBLE);
        holder.readMore.setVisibility(View.GONE);
    }

    /**
     * The like count and the icon share one colour, the accent colour while liked.
     */
    private void bindLikeState(PostViewHolder holder, Comment post) {
        holder.likeCount.setText(post.getLikesText());
        int color = androidx.core.content.ContextCompat.getColor(activity,
                post.liked ? R.color.text_accent : R.color.text_secondary);
        holder.likeCount.setTextColor(color);
        holder.likeButton.setColorFilter(color);
    }

    /**
     * Recomputes the cached sizes before notifying, so every row that binds again picks up the new
     * text sizes.
     */
    public void refresh() {
        initTextSizes();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The id is the position itself, so an id follows the row index and not the item.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Whatever getViewType returns must have a create case and a bind case, or the row falls to
     * the defaults below.
     */
    @Override
    public int getItemViewType(int position) {
        return ((ListItem) items.get(position)).getViewType();
    }

    /**
     * Dispatch uses holder.getItemViewType, the type the holder was created for, so each cast
     * matches the class made in onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                bindNotificationItem((CommentViewHolder2) holder, position);
                return;
            // These empty-list types share EmptyViewHolder and take their message from the type.
            case 6:
            case 21:
            case 31:
            case 51:
            case 61:
            case 81:
            case 101:
            case 111:
            case 121:
            case 151:
            case 161:
            case 171:
                bindEmptyItem((EmptyViewHolder) holder, position);
                return;
            // Count types, including 162, which is created from its own layout but bound by the
            // same method.
            case 7:
            case 32:
            case 52:
            case 62:
            case 82:
            case 102:
            case 112:
            case 122:
            case 152:
            case 162:
            case 172:
                bindCountItem((ItemCountViewHolder) holder, position);
                return;
            case 8:
                bindLoadMoreNotifs((LoadingViewHolder) holder, position);
                return;
            // Type 20 is created as a SmallPostViewHolder and handled here through its
            // PostViewHolder base, so bindProfilePost never touches the second user block.
            case 20:
                bindProfilePost((PostViewHolder) holder, position);
                return;
            case 22:
                bindPostCount((CountViewHolder) holder, position);
                return;
            case 23:
            case 33:
                bindLoadMorePosts((LoadingViewHolder) holder, position);
                return;
            case 30:
                bindPostItem((SmallPostViewHolder) holder, position);
                return;
            case 50:
            case 60:
            case 80:
                bindMemberItem((ProfileViewHolder) holder, position);
                return;
            case 53:
            case 63:
            case 83:
                bindLoadMoreSubscribers((LoadingViewHolder) holder, position);
                return;
            case 93:
                bindInfoItem((PremiumViewHolder) holder, position);
                return;
            case 94:
                bindLockedAccountItem((UnlockViewHolder) holder, position);
                return;
            case 100:
                bindUserItem((NicknameViewHolder) holder, position);
                return;
            case 103:
                bindLoadMoreUsers((LoadingViewHolder) holder, position);
                return;
            case 110:
                bindBlackListItem((ChatUserViewHolder) holder, position);
                return;
            case 120:
                bindIgnoreListItem((ChatUserViewHolder) holder, position);
                return;
            case 170:
                bindBanListItem((ChatUserViewHolder) holder, position);
                return;
            case 130:
                bindUserCounter((UserCounterViewHolder) holder, position);
                return;
            case 140:
            case 141:
            case 142:
            case 143:
            case 144:
            case 145:
            case 146:
            case 147:
                bindStatsItem((TextIconViewHolder) holder, position);
                return;
            case 150:
                bindTrollItem((UserComplainViewHolder) holder, position);
                return;
            case 160:
                bindComplainItem((CommentViewHolder) holder, position);
                return;
            // Any other type is left unbound; its holder shows whatever the layout holds.
            default:
                return;
        }
    }

    /**
     * Types with no case here fall to the default and get a LoadingViewHolder. Load-more types
     * such as 8, 23, 33, 53, 63, 83 and 103 rely on that.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                return new CommentViewHolder2(inflater.inflate(R.layout.view_holder_notification, parent, false));
            case 6:
            case 21:
            case 31:
            case 51:
            case 61:
            case 81:
            case 101:
            case 111:
            case 121:
            case 151:
            case 161:
            case 171:
                return new EmptyViewHolder(inflater.inflate(R.layout.view_holder_empty, parent, false));
            case 7:
            case 32:
            case 52:
            case 62:
            case 82:
            case 102:
            case 112:
            case 122:
            case 152:
            case 172:
                return new ItemCountViewHolder(inflater.inflate(R.layout.view_holder_count, parent, false));
            // Both post types use the same layout and SmallPostViewHolder, so type 20 rows carry
            // the second user block even though bindProfilePost does not fill it.
            case 20:
            case 30:
                return new SmallPostViewHolder(inflater.inflate(R.layout.view_holder_post, parent, false));
            case 22:
                return new CountViewHolder(inflater.inflate(R.layout.view_holder_post_count, parent, false));
            case 50:
            case 60:
            case 80:
                return new ProfileViewHolder(inflater.inflate(R.layout.view_holder_member, parent, false));
            case 93:
                return new PremiumViewHolder(inflater.inflate(R.layout.view_holder_info, parent, false), null);
            case 94:
                return new UnlockViewHolder(inflater.inflate(R.layout.view_holder_lock_account, parent, false));
            case 100:
                return new NicknameViewHolder(inflater.inflate(R.layout.view_holder_user, parent, false));
            case 110:
            case 120:
            case 170:
                return new ChatUserViewHolder(inflater.inflate(R.layout.view_holder_black_list, parent, false));
            case 130:
                return new UserCounterViewHolder(inflater.inflate(R.layout.view_holder_rating, parent, false));
            case 140:
            case 141:
            case 142:
            case 143:
            case 144:
            case 145:
            case 146:
            case 147:
                return new TextIconViewHolder(inflater.inflate(R.layout.view_holder_stats_community, parent, false));
            case 150:
                return new UserComplainViewHolder(inflater.inflate(R.layout.view_holder_troll, parent, false));
            case 160:
                return new CommentViewHolder(inflater.inflate(R.layout.view_holder_complain, parent, false));
            // Type 162 gets a separate layout but the same holder class as the other count rows,
            // so bindCountItem handles it the same way.
            case 162:
                return new ItemCountViewHolder(inflater.inflate(R.layout.view_holder_complain_count, parent, false));
            // Default branch for the load-more types and for any unknown type.
            default:
                return new LoadingViewHolder(activity,
                        inflater.inflate(R.layout.view_holder_load, parent, false), 1);
        }
    }

    /**
     * Reads counter_mode from App.preferences, defaulting to 0, and builds the counter from the
     * item's date. The title and a space are prefixed only when getLimit is at least 1. A limit of
     * 0 shows just the unit.
     */
    public void bindCounterText(UserCounterViewHolder holder, int position) {
        DatedItem item = (DatedItem) items.get(position);
        int mode = App.preferences.getInt("counter_mode", 0);
        SmokingStats stats = AppUtils.buildTimeCounter(activity, item.date, mode);
        String text = stats.getLimit() >= 1 ? stats.getTitle() + " " : "";
        holder.counter.setText(text + stats.getUnit());
    }
}
