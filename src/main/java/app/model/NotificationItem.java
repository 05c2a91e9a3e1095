/*
 * Notification row holding who acted, the post it points to, the reply being answered and the
 * notification's own comment, plus how that comment is displayed. The constructor picks a display
 * state from the comment's length. collapse and expand change it later, and isCollapsed,
 * isExpanded and isEmpty read it back. getPreview and the url getters derive display strings from
 * the stored fields.
 */
package app.model;

import android.content.Context;

import app.util.AppUtils;

public class NotificationItem extends ListItem {
	
	public long lastSeen;
	public String author, message, time;
	public String comment;

	public boolean isCollapsed() {
		return state == 2;
	}

	public boolean isExpanded() {
		return state == 3;
	}

	public String getPostKey() {
		return postKey;
	}

	public String getPostId() {
		return postId;
	}

	public int getPlaceholder() {
		return placeholder;
	}

	/**
	 * Empty when there is no image, so callers can test the URL alone.
	 */
	public String getImageUrl() {
		return image.isEmpty() ? "" : "http://community.example/img/image/" + image;
	}

	private String avatar, postKey, postId, image;

	private int placeholder, kind;

	private int maxLength;

	private int state;

	public String getAvatarUrl() {
		return "http://community.example/img/avatars_thumb/" + avatar;
	}

	private boolean isTooLong() {
		return comment.length() > maxLength;

	}

	/**
	 * True when message, the text replied to, is empty.
	 */
	public boolean isHidden() {
		return message.isEmpty();

	}

	/**
	 * Cuts at half of maxLength: with 300, a comment over 150 chars gives 150 chars plus "...".
	 * Shorter comments give an empty string.
	 */
	public String getPreview() {
		String preview = "";

		// An empty comment skips the length test and returns "" directly.
		if (!comment.isEmpty())

			if (comment.length() > maxLength / 2)
				preview = comment.substring(0, maxLength / 2) + "...";

		return preview;

	}

	

	/**
	 * message and image are the text replied to and its picture; comment is the notification's own
	 * text.
	 */
	public NotificationItem(Context context, int notificationType, int pid, String username, String nickname, String avatarFile, int gender,
			long lastVisit, int role, String folder, String document, String replyMessage, String replyImage, String comment, long time)
	{
		super(notificationType);

		id = pid;
		userId = username;
		author = nickname;
		avatar = avatarFile;
		placeholder = gender;
		lastSeen = lastVisit;
		kind = role;
		postId = folder;
		postKey = document;
		message = replyMessage;
		image = replyImage;
		// The time is turned into display text once, here, so the relative time shown does not
		// update while the item lives.
		this.time = AppUtils.formatRelativeTime(context, time);
		this.comment = comment;
		// Must be set before state is computed; otherwise isTooLong compares against 0 and marks
		// any non-empty comment as long.
		maxLength = 300;

		// State 0 means empty, 1 normal, 2 over maxLength and collapsed, and 3 expanded.
		state = comment.isEmpty() ? 0 : isTooLong() ? 2 : 1;
	}

	/**
	 * collapse and expand set the state without checking length, so a short comment can be marked
	 * collapsed.
	 */
	public void collapse() {
		state = 2;

	}

	public void expand() {
		state = 3;

	}

	public boolean isEmpty() {
		return state == 0;

	}

}
