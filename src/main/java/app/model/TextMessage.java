package drarono.nekuru.model;

import android.content.Context;
import android.os.Parcel;

import util.Utils;

public class MessageItem extends BaseObject {
	/**
	 * Derived from sentAt, so it keeps growing: stored with age 60, it reads 70 ten seconds later.
	 */
	public long getAgeSeconds() {
		return (System.currentTimeMillis() - sentAt) / 1000;
	}

	/**
	 * Takes an age in seconds, not a timestamp; 60 sets sentAt to 60000 ms before now.
	 */
	public void setAgeSeconds(long age) {
		sentAt = System.currentTimeMillis() - age * 1000;

	}

	public String getAvatarUrl() {
		return "http://site.example/img/avatars_thumb/" + avatar;
	}

	/**
	 * Over 100 chars gives the first 80 plus "..." (83 chars). Up to 100 returns the whole text,
	 * and empty text stays empty.
	 */
	public String getJoke() {
		String joke = "";

		if (!text.isEmpty())	

				if (text.length() > 100)
					joke = text.substring(0, 80) + "...";
				else
					joke = text;
		return joke;

	}

	public int getLikes() {
		return likes;
	}

	/**
	 * Empty unless the text exceeds 150 chars; a 200-char text gives 150 chars plus "...".
	 */
	public String getExcerpt() {
		String excerpt = "";

		if (!text.isEmpty())
			if (text.length() > 150)
				excerpt = text.substring(0, 150) + "...";

		return excerpt;

	}

	public String dateText, senderName, senderLogin, avatar, text, link, image;
	public int comments;

	private int state;

	public int likes;

	private long sentAt;

	private boolean isTooLong() {
		return text.length() > 300;

	}

	/**
	 * date is taken as an age in seconds and turned into sentAt.
	 */
	public MessageItem(Context context, int type, int msgId, String message, long sendTime, String nickname,
			String fio, String senderId, String avatarFile, int faves, long date, int answers, String novella,
			String weblink)
	{
		super(type);

		objectId = msgId;
		text = message;
		dateText = Utils.formatDate(context, sendTime);
		senderName = nickname;
		name = fio;
		senderLogin = senderId;
		avatar = avatarFile;
		likes = faves;
		comments = answers;
		image = novella;
		link = weblink;

		setAgeSeconds(date);
		// Must follow the text assignment. State 0 means empty text, 1 normal, 2 over 300 chars or
		// expanded, and 3 read.
		state = text.isEmpty() ? 0 : isTooLong() ? 2 : 1;
	}

	public void setText(String message) {
		text = message;

	}

	public void expand() {
		state = 2;
	}

	public void markRead() {
		state = 3;
	}

	public boolean isLongText() {
		return state == 2;
	}

	public boolean isEmpty() {
		return state == 0;
	}

	public boolean isRead() {
		return state == 3;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first; a reader must take them, then these, in this same order.
		super.writeToParcel(dest, flags);

		dest.writeInt(likes);
		dest.writeInt(comments);

		dest.writeString(senderName);
		dest.writeString(senderLogin);
		dest.writeString(avatar);
		dest.writeString(text);
		dest.writeString(dateText);
		dest.writeString(link);

		dest.writeString(image);

		dest.writeLong(sentAt);

	}

}
