/*
 * Chat message row holding the text, its author, reply target and a relative send time, plus the
 * author's last visit stored as an absolute timestamp. Like NotificationItem, it keeps a display
 * state chosen from the text length and changed by collapse and expand. writeToParcel appends its
 * fields after ListItem's, and the excerpt getters cut the text at different lengths.
 */
package app.model;

import android.content.Context;
import android.os.Parcel;

import app.util.AppUtils;

public class TextMessage extends ListItem {
	/**
	 * Derived from sentAt, so it keeps growing: stored with age 60, it reads 70 ten seconds later.
	 */
	public long getOnlineTime() {
		return (System.currentTimeMillis() - sentAt) / 1000;
	}

	/**
	 * Takes an age in seconds, not a timestamp; 60 sets sentAt to 60000 ms before now.
	 */
	public void setOnlineTime(long age) {
		sentAt = System.currentTimeMillis() - age * 1000;

	}

	public String getAvatarUrl() {
		return "http://community.example/img/avatars_thumb/" + avatarFile;
	}

	/**
	 * Over 100 chars gives the first 80 plus "..." (83 chars). Up to 100 returns the whole text,
	 * and empty text stays empty.
	 */
	public String getComplainInfo() {
		String info = "";

		if (!text.isEmpty())	

				if (text.length() > 100)
					info = text.substring(0, 80) + "...";
				else
					info = text;
		return info;

	}

	public int getAvatarKey() {
		return gender;
	}

	/**
	 * Empty unless the text exceeds 150 chars; a 200-char text gives 150 chars plus "...".
	 */
	public String getShortText() {
		String excerpt = "";

		if (!text.isEmpty())
			if (text.length() > 150)
				excerpt = text.substring(0, 150) + "...";

		return excerpt;

	}

	/**
	 * highlight holds the reply's name and replyText the reply's profile, as the constructor
	 * assigns them.
	 */
	public String time, ownerId, userName, avatarFile, text, replyText, highlight;
	public int replyToId;

	private int state;

	public int gender;

	/**
	 * Absolute millisecond timestamp; storing a moment instead of an age lets getOnlineTime stay
	 * current without refreshing.
	 */
	private long sentAt;

	private boolean isTooLong() {
		return text.length() > 300;

	}

	/**
	 * lastVisitAge is taken as an age in seconds and turned into sentAt.
	 */
	public TextMessage(Context context, int type, int msgId, String message, long sendTime, String ownerId,
			String username, String nickname, String avatarFile, int gender, long lastVisitAge, int replyToId,
			String replyName, String replyProfile)
	{
		super(type);

		id = msgId;
		text = message;
		// Formatted once from sendTime; the raw send time is not kept.
		time = AppUtils.formatRelativeTime(context, sendTime);
		this.ownerId = ownerId;
		userId = username;
		userName = nickname;
		this.avatarFile = avatarFile;
		this.gender = gender;
		this.replyToId = replyToId;
		highlight = replyName;
		replyText = replyProfile;

		setOnlineTime(lastVisitAge);
		// Must follow the text assignment. State 0 means empty text, 1 normal, 2 over 300 chars and
		// collapsed, and 3 expanded.
		state = text.isEmpty() ? 0 : isTooLong() ? 2 : 1;
	}

	/**
	 * The state is not recomputed, so replacing a 10-char text with a 400-char one leaves the item
	 * at state 1.
	 */
	public void setText(String message) {
		text = message;

	}

	public void collapse() {
		state = 2;
	}

	public void expand() {
		state = 3;
	}

	public boolean isCollapsed() {
		return state == 2;
	}

	public boolean hasNoText() {
		return state == 0;
	}

	public boolean isExpanded() {
		return state == 3;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first; a reader must take them, then these, in this same order.
		super.writeToParcel(dest, flags);

		dest.writeInt(gender);
		dest.writeInt(replyToId);

		dest.writeString(ownerId);
		dest.writeString(userName);
		dest.writeString(avatarFile);
		dest.writeString(text);
		dest.writeString(time);
		dest.writeString(replyText);

		dest.writeString(highlight);

		// sentAt is written as the stored timestamp, not as an age.
		dest.writeLong(sentAt);

	}

}
