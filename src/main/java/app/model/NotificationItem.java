package drarono.nekuru.model;

import android.content.Context;

import util.Utils;

public class NotifItem extends BaseObject {
	
	public long createdAt;
	public String url, body, dateText;
	public String message;

	public boolean isLongText() {
		return state == 2;
	}

	public boolean isRead() {
		return state == 3;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public int getCount() {
		return count;
	}

	public String getSender() {
		return sender;
	}

	private String avatar, title, subtitle, sender;

	private int count, kind;

	private int maxLength;

	private int state;

	public String getAvatarUrl() {
		return "http://site.example/img/avatars_thumb/" + avatar;
	}

	private boolean isTooLong() {
		return message.length() > maxLength;

	}

	/**
	 * body holds the href argument.
	 */
	public boolean isActionable() {
		return body.isEmpty() || getType() == 3 || getType() == 11;

	}

	/**
	 * Cuts at half of maxLength: with 300, a message over 150 chars gives 150 chars plus "...".
	 * Shorter messages give an empty string.
	 */
	public String getPreview() {
		String preview = "";

		if (!message.isEmpty())

			if (message.length() > maxLength / 2)
				preview = message.substring(0, maxLength / 2) + "...";

		return preview;

	}

	

	/**
	 * url receives fio, body receives href, and message receives content.
	 */
	public NotifItem(Context context, int notificationType, int uid, String login, String fio, String avatarFile, int number,
			long sendTime, int what, String caption, String brief, String href, String who, String content, long time)
	{
		super(notificationType);

		objectId = uid;
		name = login;
		url = fio;
		avatar = avatarFile;
		count = number;
		createdAt = sendTime;
		kind = what;
		subtitle = caption;
		title = brief;
		body = href;
		sender = who;
		dateText = Utils.formatDate(context, time);
		message = content;
		// Must be set before state is computed; otherwise isTooLong compares against 0 and marks
		// any non-empty message as long.
		maxLength = 300;

		// State 0 means empty, 1 normal, 2 over maxLength or expanded, and 3 read.
		state = message.isEmpty() ? 0 : isTooLong() ? 2 : 1;
	}

	public void expand() {
		state = 2;

	}

	public void markRead() {
		state = 3;

	}

	public boolean isEmpty() {
		return state == 0;

	}

}
