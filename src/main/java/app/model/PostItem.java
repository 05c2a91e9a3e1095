package app.model;

import android.content.Context;

public class PostItem extends Comment {
	public String avatar2;

	public long lastSeen;

	public String sharedUserId;

	public String sharedNickname;

	public int views;
	
	public String getSharedAvatarUrl() {
		return "http://community.example/img/avatars_thumb/" + avatar2;
	}


	/**
	 * Differs from the base version: over 100 chars keeps the first 99 with no ellipsis, so 120
	 * chars gives 99.
	 */
	@Override
	public String buildShareQuery() {
		String preview;

		if (text.length() > 100)
			preview = text.substring(0, 99);
		else
			preview = text;

		return "profile=" + getAuthor() + "&post=" + String.valueOf(id) + "&text="
				+ preview;
	}

	/**
	 * The base author field is passed as an empty string and the login ends up in userId, so this
	 * returns userId.
	 */
	@Override
	public String getAuthor() {
		return userId;
	}

	public PostItem(Context context, int dbId, int comment_id, String post, String photoUrl, long nowadays,
			String login, String preview, String avatarFile, int postRating, long timeIn, String news, String photoFile, String avatarLarge,
			int totalViews, long newsDate, int message, int imgIndicator, int faves, int priority) {
		// The empty string fills the base author slot and login fills the nickname slot, which sets
		// userId.
		super(context, dbId, comment_id, post, photoUrl, nowadays, "",
				login, preview, avatarFile, postRating, timeIn, message, imgIndicator, faves, priority);

		sharedUserId = news;
		sharedNickname = photoFile;
		avatar2 = avatarLarge;
		views = totalViews;
		lastSeen = newsDate;
		

	}

	

}
