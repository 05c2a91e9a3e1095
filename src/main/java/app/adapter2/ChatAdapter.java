/*
 * Runs a chat list on a RecyclerView, holding a raw list of ListItem objects: incoming and
 * outgoing messages, an empty-list placeholder, a load-previous footer and an info card.
 * onCreateViewHolder and onBindViewHolder pick a holder and a bind method by the item's view type.
 * Message bubbles are styled by comparing each message with the next item, so a run from one user
 * shares one avatar and one bottom gap. appendMessages and prependMessages drop messages whose id
 * is already listed. Holders report taps through onAction, which either changes views in place or
 * forwards a request to ActionListener. Methods that reach views need the adapter attached to a
 * RecyclerView that uses a LinearLayoutManager.
 */
package app.adapter2;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Attachment;
import app.model.IgnoredUserItem;
import app.model.ListItem;
import app.model.OnlineUsers;
import app.model.ScoreItem;
import app.model.TextMessage;
import app.model.TimedValue;

import app.util.AppUtils;
import app.util.QuitData;

import app.viewholders.AvatarMessageViewHolder;
import app.viewholders.EmptyViewHolder;
import app.viewholders.IncomingMessageViewHolder;
import app.viewholders.LoadPrevViewHolder;
import app.viewholders.LoadingViewHolder;
import app.viewholders.MessageViewHolder;
import app.viewholders.PremiumViewHolder;

import drarono.nekuru.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import app.listener.ChatActionListener;
import app.image.ImageLoader;

/**
 * Receives holder callbacks as a ChatActionListener because each message, info and load holder is
 * constructed with this adapter.
 */
public class ChatAdapter extends RecyclerView.Adapter implements ChatActionListener {

    private Context context;
    private ImageLoader imageLoader;
    /**
     * Gets requests the adapter cannot handle itself, such as loading older messages, opening a
     * profile or clipboard feedback.
     */
    private ActionListener actionListener;
    private String currentUser;
    /**
     * Set only in onAttachedToRecyclerView; refreshItem, toggleReadMore, goToMessage, flashItem
     * and applyTimedValues dereference it, so they need the adapter to be attached first.
     */
    private RecyclerView recyclerView;
    /**
     * Raw list whose elements are all cast to ListItem; its order is display order, oldest at the
     * top, with any ScoreItem footer at index 0.
     */
    private ArrayList items;

    /**
     * Pixel sizes from AppUtils, applied with COMPLEX_UNIT_PX on every bind so a refreshTextSizes
     * call reaches recycled holders too.
     */
    private float messageTextSize, nameTextSize, loadButtonTextSize, emptyTextSize,
            infoTitleTextSize, infoTextSize, metaTextSize, footerTextSize;
    /**
     * Colors come in normal and pressed pairs; tintDrawableWithState gets both so a bubble keeps
     * its pressed feedback.
     */
    private int incomingColor;
    private int incomingPressColor;
    private int outgoingColor;
    private int outgoingPressColor;
    private int sidePadding, smallPadding;
    private int linkColor, lightningColor;
    /**
     * Compared with 0 in showPopupMenu to decide which moderation items stay in the menu.
     */
    private int role;

    /**
     * Unused arguments are passed as empty strings, never null, in every call in this adapter.
     */
    public interface ActionListener{
        void send(QuitData.Action action, String text1, String text2, String text3);
    }

    /**
     * Colors and paddings are read once here, so theme changes after construction are not picked
     * up; only text sizes can be reloaded later.
     */
    public ChatAdapter(Context context, ImageLoader imageLoader, ActionListener actionListener, String currentUser, int role){
        this.context = context;
        this.imageLoader = imageLoader;
        this.actionListener = actionListener;
        this.currentUser = currentUser;
        this.role = role;
        items = new ArrayList();

        this.incomingColor = androidx.core.content.ContextCompat.getColor(context, R.color.bubble_in_message_normal);
        this.incomingPressColor = androidx.core.content.ContextCompat.getColor(context, R.color.bubble_in_message_press);
        this.outgoingColor = androidx.core.content.ContextCompat.getColor(context, R.color.bubble_out_message_normal);
        this.outgoingPressColor = androidx.core.content.ContextCompat.getColor(context, R.color.bubble_out_message_press);
        this.linkColor = androidx.core.content.ContextCompat.getColor(context, R.color.text_link);
        this.lightningColor = androidx.core.content.ContextCompat.getColor(context, R.color.lightning_item);
        this.sidePadding = context.getResources().getDimensionPixelSize(R.dimen.community_side_padding);
        this.smallPadding = context.getResources().getDimensionPixelSize(R.dimen.space_padding_small);

        loadDimensions();
    }

    /**
     * Appends at the end with no id filtering, placeholder removal or regrouping, unlike
     * appendMessages; the inserted range starts at the old size, e.g. 5 old plus 3 new notifies
     * positions 5 to 7.
     */
    public void addItems(ArrayList data){
        items.addAll(data);
        notifyItemRangeInserted(items.size() - data.size(), data.size());
    }

    private void loadDimensions(){
        loadButtonTextSize = AppUtils.getMiddleTextSizeD(context);
        nameTextSize = AppUtils.getMiddle1TextSizeD(context);
        messageTextSize = AppUtils.getMiddle1TextSizeC(context);
        emptyTextSize = AppUtils.getMiddleTextSizeA(context);
        infoTitleTextSize = AppUtils.getMiddle1TextSize(context);
        infoTextSize = AppUtils.getMiddleTextSizeB(context);
        metaTextSize = AppUtils.getExtraSmallTextSizeB(context);
        footerTextSize = AppUtils.getExtraSmallTextSize(context);
    }

    /**
     * Re-reads the sizes and rebinds every item, since each bind method sets text sizes again.
     */
    public void refreshTextSizes(){
        loadDimensions();
        notifyDataSetChanged();
    }

    /**
     * Rebinds a message in place without notifying the adapter; a position that is not laid out
     * yields no holder and is skipped, and that row picks up its current data when it is next
     * bound.
     */
    private void refreshItem(int position){
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if(viewHolder instanceof AvatarMessageViewHolder) bindInMessage((AvatarMessageViewHolder) viewHolder);
        else if(viewHolder instanceof IncomingMessageViewHolder) bindOutMessage((IncomingMessageViewHolder) viewHolder);
    }

    /**
     * Used when the next item is a message from the same user: a half gap above, no gap below, the
     * avatar and online icon hidden with INVISIBLE so the bubble stays aligned, and the _base
     * bubble drawable.
     */
    private void styleInContinued(AvatarMessageViewHolder item){
        ((RecyclerView.LayoutParams) item.root.getLayoutParams()).setMargins(sidePadding, smallPadding / 2, sidePadding, 0);
        item.avatar.setVisibility(View.INVISIBLE);
        item.online.setVisibility(View.INVISIBLE);
        ViewCompat.setBackground(item.bubble, AppUtils.tintDrawableWithState(context, R.drawable.bubble_in_message_base, incomingColor, incomingPressColor));
    }

    private void styleOutContinued(IncomingMessageViewHolder item){
        ((RecyclerView.LayoutParams) item.root.getLayoutParams()).setMargins(sidePadding, smallPadding / 2, sidePadding, 0);
        ViewCompat.setBackground(item.bubble, AppUtils.tintDrawableWithState(context, R.drawable.bubble_out_message_base, outgoingColor, outgoingPressColor));
    }

    /**
     * Closes a run of outgoing messages: same top gap as a continued bubble but a full small
     * padding below.
     */
    private void styleOutLast(IncomingMessageViewHolder item){
        ((RecyclerView.LayoutParams) item.root.getLayoutParams()).setMargins(sidePadding, smallPadding / 2, sidePadding, smallPadding);
        ViewCompat.setBackground(item.bubble, AppUtils.tintDrawableWithState(context, R.drawable.bubble_out_message, outgoingColor, outgoingPressColor));
    }

    /**
     * Colors only the first match with linkColor, e.g. text "hello world" and highlight "world"
     * gives a span from 6 to 11; an empty or absent highlight sets the plain text. highlight must
     * not be null.
     */
    private void highlightText(MessageViewHolder holder, String highlight, String text){
        if(!highlight.isEmpty() && text.contains(highlight)){
            Spannable span = new SpannableString(text);
            int start = text.indexOf(highlight);
            span.setSpan(new ForegroundColorSpan(linkColor), start, start + highlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.text.setText(span);
        }
        else holder.text.setText(text);
    }

    /**
     * Reads the item by the holder's current adapter position, so refreshItem can call it with a
     * holder alone. Text sizes are applied even when the item is not a TextMessage.
     */
    private void bindInMessage(AvatarMessageViewHolder holder){
        int position = holder.getAdapterPosition();

        if(items.get(position) instanceof TextMessage){
            TextMessage item = (TextMessage) items.get(position);
            holder.name.setText(item.userName);
            bindReadMore(holder, item);
            holder.time.setText(item.time);

            // The next item decides grouping: for messages A, A, B the first A is continued, the
            // second A gets the avatar because B follows, and B gets the avatar because it is
            // last. When the next item is not a TextMessage, neither style is applied here.
            ListItem nextItem = null;
            boolean isLast = position == items.size() - 1;
            if(!isLast) nextItem = (ListItem) items.get(position + 1);

            if(isLast || nextItem instanceof TextMessage && !nextItem.userId.equals(item.userId))
                bindInMessageWithAvatar(holder, item);
            else if(nextItem instanceof TextMessage && nextItem.userId.equals(item.userId))
                styleInContinued(holder);
        }

        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);
        holder.readMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, metaTextSize);
        holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, footerTextSize);
    }

    /**
     * Both views are made visible first; the avatar is then hidden again when there is no image
     * loader or no avatar URL, while the online icon still shows the status for the message's
     * online time.
     */
    private void bindInMessageWithAvatar(AvatarMessageViewHolder holder, TextMessage item){
        ((RecyclerView.LayoutParams) holder.root.getLayoutParams())
                .setMargins(sidePadding, smallPadding / 2, sidePadding, smallPadding);
        holder.avatar.setVisibility(View.VISIBLE);
        holder.online.setVisibility(View.VISIBLE);

        holder.online.setImageResource(AppUtils.getOnlineStatusIcon(item.getOnlineTime()));

        boolean emptyImage = imageLoader == null || item.getAvatarUrl() == null || item.getAvatarUrl().isEmpty();
        holder.avatar.setVisibility(emptyImage ? View.INVISIBLE : View.VISIBLE);
        if(!emptyImage) imageLoader.load(holder.avatar, item.getAvatarUrl(), item.getAvatarKey());

        ViewCompat.setBackground(holder.bubble, AppUtils.tintDrawableWithState(context, R.drawable.bubble_in_message, incomingColor, incomingPressColor));
    }

    /**
     * Same next-item grouping as bindInMessage for view type -90: styleOutLast ends a run,
     * styleOutContinued continues it. No name is shown on these bubbles.
     */
    private void bindOutMessage(IncomingMessageViewHolder holder){
        int position = holder.getAdapterPosition();

        if(items.get(position) instanceof TextMessage){
            TextMessage item = (TextMessage) items.get(position);
            bindReadMore(holder, item);
            holder.time.setText(item.time);

            ListItem nextItem = null;
            boolean isLast = position == items.size() - 1;
            if(!isLast) nextItem = (ListItem) items.get(position + 1);

            if(isLast || nextItem instanceof TextMessage && !nextItem.userId.equals(item.userId))
                styleOutLast(holder);
            else if(nextItem instanceof TextMessage && nextItem.userId.equals(item.userId))
                styleOutContinued(holder);
        }

        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);
        holder.readMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, metaTextSize);
        holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, footerTextSize);
    }

    /**
     * The placeholder text comes from AppUtils keyed by the item's view type.
     */
    private void bindEmpty(EmptyViewHolder holder){
        int position = holder.getAdapterPosition();
        holder.empty.setText(AppUtils.getEmptyListMessage(context, ((ListItem) items.get(position)).getViewType()));
        holder.empty.setTextSize(TypedValue.COMPLEX_UNIT_PX, emptyTextSize);
    }

    /**
     * Uses the position argument rather than the holder's adapter position, unlike the other bind
     * methods.
     */
    private void bindInfo(PremiumViewHolder holder, int position){
        Attachment info = (Attachment) items.get(position);

        holder.image.setImageResource(info.icon);
        holder.title.setText(info.title);
        holder.text.setText(info.text);

        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTitleTextSize);
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);

        // Only BUY_PREMIUM attachments, as made by showPremiumOnly, get the buy action shown; its
        // tap arrives as BUY_PREMIUM through onAction.
        if(info.kind == QuitData.Action.BUY_PREMIUM){
            holder.actionView.setVisibility(View.VISIBLE);
            holder.actionView.setText(R.string.buy);
        }
    }

    private void bindLoadFooter(LoadPrevViewHolder holder){
        int position = holder.getAdapterPosition();
        ScoreItem item = (ScoreItem) items.get(position);

        //0 - можно загрузить, 1 - ошибка, 2 - загрузка
        switch (item.score){
            // States 0 and 1 share one branch; the score picks the label and a green or red
            // background, and the progress view is hidden.
            case 0:
            case 1:
                int text = item.score == 0 ? R.string.load_more : R.string.repeat;
                holder.nextText.setText(text);
                int background = item.score == 0 ? R.drawable.oval_btn_small_green : R.drawable.oval_btn_small_red;
                holder.nextText.setBackgroundResource(background);
                holder.nextText.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
                break;
            case 2:
                holder.nextText.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
                break;
            // Any other score hides both the button and the progress view.
            default:
                holder.nextText.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
        }

        holder.nextText.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadButtonTextSize);
    }

    /**
     * Builds the record from the first message in list order whose userId matches; returns null
     * when no message matches.
     */
    private IgnoredUserItem findUserInfo(String name){
        for(ListItem item : (ArrayList<ListItem>)items){
            if(item instanceof TextMessage && ((TextMessage) item).userId.equals(name))
                return new IgnoredUserItem(95, 0, ((TextMessage) item).userId, ((TextMessage) item).userName,
                        ((TextMessage) item).avatarFile, ((TextMessage) item).gender, ((TextMessage) item).getOnlineTime());
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return ((ListItem) items.get(position)).getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The id is just the position, so an item gets a different id once items are inserted or
     * removed above it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the RecyclerView so holders can be looked up by position for in-place updates.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Returns the live list, not a copy; changes made through it reach no notify call.
     */
    public ArrayList getItems(){
        return items;
    }

    /**
     * Dispatches on the holder's type, so an unknown type is created by the default branch of
     * onCreateViewHolder but left unbound here.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //90 - входящее, -90 - исходящее, 91 - пусто, 92 - загрузка, 93 - информация
        switch (holder.getItemViewType()){
            case 90:
                bindInMessage((AvatarMessageViewHolder) holder);
                break;
            case -90:
                bindOutMessage((IncomingMessageViewHolder) holder);
                break;
            case 92:
                bindLoadFooter((LoadPrevViewHolder) holder);
                break;
            case 91:
                bindEmpty((EmptyViewHolder) holder);
                break;
            case 93:
                bindInfo((PremiumViewHolder) holder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder viewHolder;

        switch (viewType){
            case 91:
                viewHolder = new EmptyViewHolder(layoutInflater.inflate(
                        R.layout.view_holder_empty, parent, false));
                break;
            case -90:
                viewHolder = new IncomingMessageViewHolder(layoutInflater.inflate(
                        R.layout.view_holder_chat_out_message, parent, false), this);
                break;
            case 90:
                viewHolder = new AvatarMessageViewHolder(layoutInflater.inflate(
                        R.layout.view_holder_chat_in_message, parent, false), this);
                break;
            case 93:
                viewHolder = new PremiumViewHolder(layoutInflater.inflate(
                        R.layout.view_holder_info, parent, false), this);
                break;
            // View type 92 and any unknown type get the load footer holder.
            default:
                viewHolder = new LoadPrevViewHolder(context, layoutInflater.inflate(
                        R.layout.view_holder_load, parent, false), this, 0);
                break;
        }

        return viewHolder;
    }


    /**
     * Starts from the full text with the toggle hidden, then adjusts: no text hides the text view,
     * collapsed swaps in getShortText with the open label, expanded keeps the full text with the
     * close label.
     */
    private void bindReadMore(MessageViewHolder holder, TextMessage item){
        highlightText(holder, item.highlight, item.text);

        holder.text.setVisibility(View.VISIBLE);
        holder.readMore.setVisibility(View.GONE);

        if(item.hasNoText()) holder.text.setVisibility(View.GONE);
        else if(item.isCollapsed()){
            highlightText(holder, item.highlight, item.getShortText());
            holder.readMore.setText(context.getString(R.string.open_text));
            holder.readMore.setVisibility(View.VISIBLE);
        }
        else if(item.isExpanded()){
            holder.readMore.setText(context.getString(R.string.close_text));
            holder.readMore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flips the collapsed state and swaps the text directly on the visible holder without
     * notifying; if the row is not laid out, nothing changes, not even the item's state.
     */
    private void toggleReadMore(int position){
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        ListItem item = (ListItem) items.get(position);

        if(holder instanceof MessageViewHolder && item instanceof TextMessage){
            if(((TextMessage) item).isCollapsed()){
                highlightText((MessageViewHolder) holder, ((TextMessage) item).highlight, ((TextMessage) item).text);
                ((MessageViewHolder) holder).readMore.setText(context.getString(R.string.close_text));
                ((TextMessage) item).expand();
            }
            else if(((TextMessage) item).isExpanded()){
                highlightText((MessageViewHolder) holder, ((TextMessage) item).highlight, ((TextMessage) item).getShortText());
                ((MessageViewHolder) holder).readMore.setText(context.getString(R.string.open_text));
                ((TextMessage) item).collapse();
            }
        }
    }

    /**
     * Only messages open a menu; the menu is filtered by ownership and role before it is shown.
     */
    private void showPopupMenu(View view, int position){
        ListItem item = (ListItem) items.get(position);

        if(item instanceof TextMessage){
            // Asks the listener for haptic feedback before the menu appears.
            actionListener.send(QuitData.Action.VIBRATE, "", "", "");

            PopupMenu popup = new PopupMenu(context, view, Gravity.END);
            popup.inflate(R.menu.popup_menu_chat);
            Menu menu = popup.getMenu();

            TextMessage messageItem = (TextMessage) item;

            //не показываем пункты своим сообщениям
            if(currentUser.equals(messageItem.userId)){
                menu.removeItem(R.id.item_chat_user_reply);
                menu.removeItem(R.id.item_chat_user_ignor);
                menu.removeItem(R.id.item_chat_user_complain);
            }

            //права пользователя
            if(role == 0){ //без прав модератора
                // Without rights edit is always removed, and delete stays only when the current
                // user equals the message's ownerId. For example a moderator long-pressing their
                // own message keeps copy, edit and delete.
                menu.removeItem(R.id.item_chat_moder_edit);
                if(!currentUser.equals(messageItem.ownerId))
                    menu.removeItem(R.id.item_chat_moder_delete);
            } else { //модератор
                menu.removeItem(R.id.item_chat_user_complain);
            }

            // The item and position are captured when the menu opens and used as they were then
            // when an entry is picked.
            popup.setOnMenuItemClickListener(menuItem -> onMenuItemSelected(item, position, menuItem));
            popup.setOnDismissListener(popupMenu -> onPopupDismissed(popupMenu));
            popup.show();
        }
    }

    /**
     * Runs on each animation frame: intermediate colors tint the existing drawable with SRC_IN,
     * and the frame that equals finalColor replaces the background with a state-tinted drawable so
     * the pressed color works again.
     */
    private static void updateFlashColor(int finalColor, MessageViewHolder holder, Drawable currentDrawable, int basePressColor, ValueAnimator animation) {
        if((int)animation.getAnimatedValue() == finalColor) //reached finalColor
            ViewCompat.setBackground(holder.bubble, AppUtils.tintDrawableState(currentDrawable, finalColor, basePressColor));
        else currentDrawable.setColorFilter((int) animation.getAnimatedValue(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Filters out messages already listed by id, optionally reverses the batch, then appends it.
     * Returns true when the list size changed, which includes adding the placeholder to an empty
     * list when nothing new arrived.
     */
    public boolean appendMessages(ArrayList newItems, int countNewItems, boolean sort, boolean scrollToBottom){
        // Duplicates are checked only against the current list, so two copies of one id inside the
        // same batch both pass.
        ArrayList temp = new ArrayList();

        for(ListItem item : (ArrayList<ListItem>)newItems)
            if(isNewMessage(item.id))
                temp.add(item);

        // Only reverses the filtered batch; it does not sort by id or time.
        if(sort) Collections.reverse(temp);

        int countOldItems = items.size();
        boolean prevItemContinue = false;

        // First fill: with 100 or more reported items a ScoreItem with state 0 goes on top, e.g.
        // 100 new messages gives 101 rows.
        if(items.size() == 0){
            if(temp.size() == 0) items.add(new ListItem(91));
            else { //add score item
                if(countNewItems >= 100) items.add(0, new ScoreItem(92, 0));
                items.addAll(temp);
            }
        } else {
            //remove empty item
            if(countOldItems == 1 && ((ListItem)items.get(0)).getViewType() == 91 && temp.size() != 0){
                // Drops the placeholder only when it is the sole row and real messages arrive;
                // countOldItems then becomes 0, so the continuation check is skipped.
                items.remove(0);
                notifyItemRemoved(0);
                countOldItems--;
            }

            // Compares the last listed user with the first new one; when they match, the old last
            // bubble must switch from the ending style to the continued style.
            if(countOldItems != 0 && temp.size() != 0) {//проверить продолжается ли последнее сообщение
                prevItemContinue = ((ListItem) items.get(items.size() - 1)).userId.equals(((ListItem) temp.get(0)).userId);
            }
            items.addAll(temp);
        }

        // countOldItems is the first inserted index. When the run continues, the row at
        // countOldItems - 1 is rebound after the insert notification, so its next item is the new
        // message.
        if(countOldItems != items.size()){
            notifyItemRangeInserted(countOldItems, items.size() - countOldItems);
            //рисуем последний элемент ещё раз, если новое сообщение от того же пользователя
            if(prevItemContinue) refreshItem(countOldItems - 1);
            // Requires a LinearLayoutManager-free call only on recyclerView, which must be
            // attached.
            if(scrollToBottom) recyclerView.scrollToPosition(items.size() - 1);

            return true;
        }

        return false;
    }

    /**
     * After removal the row above gets a new next item, so it is rebound to fix its grouping
     * style; an emptied list gets the placeholder back at index 0.
     */
    public void removeItem(int position){
        items.remove(position);
        notifyItemRemoved(position);
        //refresh item if needed
        if(position != 0) refreshItem(position - 1);
        if(items.isEmpty()){
            items.add(new ListItem(91));
            notifyItemInserted(0);
        }
    }

    /**
     * Replaces everything with one info card; the fixed all-zero timestamp means no end time,
     * giving a sentence ending in a period instead of one naming endTime.
     */
    public void showBlockedMessage(String endTime){
        items.clear();
        items.add(
                new Attachment(context.getString(R.string.attention), context.getString(R.string.you_account_blocked) +
                (endTime.equals("0000-00-00 00:00:00")? "." : " " + context.getString(R.string.to) + " " + endTime),
                R.drawable.logo, QuitData.Action.ACTION_DEFAULT)
        );
        notifyDataSetChanged();
    }

    /**
     * Replaces everything with one info card whose BUY_PREMIUM kind makes bindInfo show the buy
     * action.
     */
    public void showPremiumOnly(){
        items.clear();
        items.add(
                new Attachment(context.getString(R.string.attention), context.getString(R.string.only_premium_can_write),
                R.drawable.ic_crown, QuitData.Action.BUY_PREMIUM)
        );
        notifyDataSetChanged();
    }

    /**
     * Inserts older messages on top. The old footer is removed first and re-added above the batch
     * only when at least 100 items were reported, e.g. 100 fetched with 98 new inserts 99 rows. If
     * every message was a duplicate, the footer is removed and not restored.
     */
    public void prependMessages(ArrayList newItems, int countNewItems, boolean sort){
        ArrayList temp = new ArrayList();

        for(ListItem item : (ArrayList<ListItem>)newItems)
            if(isNewMessage(item.id))
                temp.add(item);

        if(sort) Collections.reverse(temp);

        if(items.size() != 0 && items.get(0) instanceof ScoreItem){
            items.remove(0);
            notifyItemRemoved(0);
        }

        // added counts the batch plus the footer, so one range notification covers both.
        int added = temp.size();
        if(added != 0){ //add to top
            items.addAll(0, temp);
            if(countNewItems >= 100){
                items.add(0, new ScoreItem(92, 0));
                added++;
            }
            notifyItemRangeInserted(0, added);
        }
    }

    /**
     * Returns "0" for an empty list; otherwise the id of whatever item is last, as text.
     */
    public String lastMessageId(){
        if(items == null || items.isEmpty()) return "0";
        return String.valueOf(((ListItem)items.get(items.size() - 1)).id);
    }

    /**
     * Needs at least one item; moves a top ScoreItem to state 1 so bindLoadFooter shows the retry
     * label on a red background.
     */
    public void showLoadError(){
        ListItem item = (ListItem) items.get(0);
        if(item instanceof ScoreItem){
            ((ScoreItem) item).score = 1;
            notifyItemChanged(0);
        }
    }

    /**
     * Linear scan over the current list that compares ids with TextMessage items only.
     */
    private boolean isNewMessage(int messageId){
        for(ListItem item : (ArrayList<ListItem>)items)
            if(item instanceof TextMessage && item.id == messageId)
                return false;

        return true;
    }


    private void openProfile(int position){
        ListItem item = (ListItem) items.get(position);
        if(item instanceof TextMessage)
            actionListener.send(QuitData.Action.OPEN_PROFILE, item.userId, ((TextMessage) item).userId, "");
    }

    /**
     * The footer sits at index 0, so position + 1 is the oldest loaded message, whose id is sent
     * as the starting point for the older page.
     */
    private void loadPreviousMessages(int position){
        ListItem item = (ListItem) items.get(position);
        if(!(item instanceof ScoreItem)) return;

        ScoreItem scoreItem = (ScoreItem) item;
        ListItem prevItem = (ListItem) items.get(position + 1);

        if(prevItem instanceof TextMessage){ //send request by message id
            actionListener.send(QuitData.Action.LOAD_PREV_MESSAGES, String.valueOf(prevItem.id), "", "");

            // The state is set to 2 so later binds show progress, and the visible holder is
            // switched at once without a notify call.
            scoreItem.score = 2;
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if(holder instanceof LoadingViewHolder){
                ((LoadingViewHolder)holder).nextText.setVisibility(View.GONE);
                ((LoadingViewHolder)holder).progress.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onBuyPremium(){
        actionListener.send(QuitData.Action.BUY_PREMIUM, "", "", "");
    }


    private static void onPopupDismissed(PopupMenu menu){}

    /**
     * Returns true for handled entries so the menu consumes the click; every entry assumes the
     * item is a TextMessage, which showPopupMenu guarantees.
     */
    private boolean onMenuItemSelected(ListItem item, int position, MenuItem menuItem) {
        switch (menuItem.getItemId()){
            case R.id.item_chat_user_reply:
                actionListener.send(QuitData.Action.REPLY_ON_MESSAGE, String.valueOf(item.id), item.userId, ((TextMessage)item).userName);
                return true;
            case R.id.item_chat_user_copy:
                // The snackbar request is sent only when copyToClipboard reports success.
                if(AppUtils.copyToClipboard(context, ((TextMessage)item).text))
                    actionListener.send(QuitData.Action.SNACKBAR, context.getString(R.string.text_copy), "", "");
                return true;
            case R.id.item_chat_user_ignor:
                actionListener.send(QuitData.Action.ADD_TO_IGNOR_LIST, item.userId, ((TextMessage)item).userName, ((TextMessage)item).avatarFile);
                return true;
            case R.id.item_chat_moder_edit:
                // Edit and delete send the adapter position as text next to the message id, the
                // same int index that updateMessageText and removeItem take.
                actionListener.send(QuitData.Action.EDIT_MESSAGE,
                        String.valueOf(item.id), ((TextMessage)item).text, String.valueOf(position));
                return true;
            case R.id.item_chat_moder_delete:
                actionListener.send(QuitData.Action.REMOVE_MESSAGE,
                        String.valueOf(item.id), String.valueOf(position), "");
                return true;
            case R.id.item_chat_user_complain:
                actionListener.send(QuitData.Action.SEND_COMPLAIN_POST, item.userId, ((TextMessage)item).getComplainInfo(), "");
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the first index with the given id across all item types, or -1.
     */
    private int indexOfId(int id){
        for(int i = 0; i < items.size(); i ++)
            if(((ListItem) items.get(i)).id == id) return i;

        return -1;
    }

    /**
     * Works only for replies with non-empty replyText and a non-zero replyToId whose target is
     * still in the list. A target between the first and last visible positions flashes at once.
     * Otherwise the list scrolls first and flashes when scrolling goes idle.
     */
    private void goToMessage(int position){
        ListItem item = (ListItem) items.get(position);

        if(item instanceof TextMessage){
            if(!((TextMessage)item).replyText.isEmpty() && ((TextMessage)item).replyToId != 0){
                final int targetIndex = indexOfId(((TextMessage)item).replyToId);
                if(targetIndex < 0) return;

                // Requires a LinearLayoutManager; a target already between the first and last
                // visible positions has a holder, so it can flash at once.
                LinearLayoutManager rvLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if(targetIndex >= rvLayoutManager.findFirstVisibleItemPosition() && targetIndex <= rvLayoutManager.findLastVisibleItemPosition())
                    flashItem(targetIndex);
                else {
                    // The listener is added before the scroll starts so the idle state at its end
                    // is caught; it removes itself after the first idle so it flashes only once.
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView view, int newState) {
                            if(newState == RecyclerView.SCROLL_STATE_IDLE){
                                flashItem(targetIndex);
                                view.removeOnScrollListener(this);
                            }
                        }
                    });
                    recyclerView.smoothScrollToPosition(targetIndex);
                }
            }
        }
    }

    /**
     * Does nothing when the target has no laid-out holder or is not a message. Incoming holders
     * return to incomingColor and outgoing holders to outgoingColor.
     */
    private void flashItem(int targetIndex){
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(targetIndex);
        if(holder instanceof MessageViewHolder){
            Drawable currentDrawable = ((MessageViewHolder) holder).bubble.getBackground();
            int finalColor = (holder instanceof AvatarMessageViewHolder) ? incomingColor : outgoingColor;
            int basePressColor = (holder instanceof AvatarMessageViewHolder) ? incomingPressColor : outgoingPressColor;
            MessageViewHolder vh = (MessageViewHolder) holder;

            // Goes from lightningColor to the bubble's normal color over 3000 ms, slow at both
            // ends.
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), lightningColor, finalColor);
            colorAnimation.addUpdateListener(animation -> {
                ChatAdapter.updateFlashColor(finalColor, vh, currentDrawable, basePressColor, animation);
            });
            colorAnimation.setDuration(3000).
                    setInterpolator(new AccelerateDecelerateInterpolator());
            colorAnimation.start();

        }
    }

    /**
     * Collects each distinct sender other than the current user, takes each one's details from
     * their first message, counts those whose lastSeen is at most 60 as online, and returns the
     * list sorted. For messages from A, B, A and the current user, two users are returned.
     */
    public OnlineUsers buildUserStats(){
        HashSet uniqueUsers = new HashSet<String>();

        for(ListItem item : (ArrayList<ListItem>)items)
            if(item instanceof TextMessage && !item.userId.equals(currentUser))
                uniqueUsers.add(item.userId);

        // The array order follows the HashSet and is arbitrary until the sort below.
        String[] uniqueUserList = (String[]) uniqueUsers.toArray(new String[uniqueUsers.size()]);

        IgnoredUserItem[] users = new IgnoredUserItem[uniqueUsers.size()];
        int countOnline = 0;

        for(int i = 0; i < uniqueUserList.length; i ++){
            IgnoredUserItem user = findUserInfo(uniqueUserList[i]);
            if(user != null && user.lastSeen <= 60) countOnline ++;
            users[i] = user;
        }

        // Arrays.sort uses IgnoredUserItem's natural ordering and fails on null elements, so every
        // listed user must be found by findUserInfo.
        Arrays.sort(users);

        ArrayList userList = new ArrayList();
        Collections.addAll(userList, users);
        return new OnlineUsers(userList, countOnline);
    }

    /**
     * Changes the stored text and rebinds the row only if it is currently laid out; other rows
     * show the new text when next bound.
     */
    public void updateMessageText(int itemPosition, String text) {
        ListItem item = (ListItem) items.get(itemPosition);
        if(item instanceof TextMessage){
            ((TextMessage) item).setText(text);
            refreshItem(itemPosition);
        }
    }

    /**
     * Online times are updated on every matching message except the current user's. Views are
     * rebound only for the visible positions; the rest pick up the new values when next bound.
     */
    public void applyTimedValues(ArrayList timedValues) {
        //refresh timed values
        for(int i = 0; i < items.size(); i ++){
            // Each value is checked against each item, so the work grows with items times values;
            // when one user appears more than once in timedValues, the last entry wins.
            for(TimedValue onlineStatus : (ArrayList<TimedValue>)timedValues){
                ListItem item = (ListItem) items.get(i);
                if(item instanceof TextMessage &&
                        ((TextMessage)item).userId.equals(onlineStatus.value) &&
                        !((TextMessage)item).userId.equals(currentUser)) {

                    ((TextMessage) item).setOnlineTime(onlineStatus.timeMillis);
                }
            }
        }

        //refresh views
        LinearLayoutManager rvLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Only positions between the first and last visible ones are rebound through refreshItem.
        int childStart = rvLayoutManager.findFirstVisibleItemPosition();
        int childEnd = rvLayoutManager.findLastVisibleItemPosition();

        for(int i = childStart; i <= childEnd; i ++) refreshItem(i);
    }

    /**
     * Entry point for taps from view holders; actions not listed here are ignored.
     */
    @Override
    public void onAction(QuitData.Action action, View parent, int position) {
        switch (action){
            case OPEN_PROFILE:
                openProfile(position);
                break;
            case LOAD_PREV_MESSAGES:
                loadPreviousMessages(position);
                break;
            case BUY_PREMIUM:
                onBuyPremium();
                break;
            case SHOW_POPUP_MENU:
                showPopupMenu(parent, position);
                break;
            case READ_MORE:
                toggleReadMore(position);
                break;
            case GO_TO_MESSAGE:
                goToMessage(position);
                break;
        }
    }
}
