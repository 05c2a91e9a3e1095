package drarono.nekuru.model;

import android.content.Context;

public class NewsItem extends PostItem {
	public String avatar2;

	public long timestamp;

	public String headline;

	public String photo;

	public int views;
	
	public String getThumbUrl() {
		return "http://site.example/img/avatars_thumb/" + avatar2;
	}


	/**
	 * Differs from the base version: over 100 chars keeps the first 99 with no ellipsis, so 120
	 * chars gives 99.
	 */
	@Override
	public String getShareText() {
		String preview;

		if (text.length() > 100)
			preview = text.substring(0, 99);
		else
			preview = text;

		return "profile=" + getLogin() + "&post=" + String.valueOf(objectId) + "&text="
				+ preview;
	}

	/**
	 * The base login field is passed as an empty string and the login ends up in name, so this
	 * returns name.
	 */
	@Override
	public String getLogin() {
		return name;
	}

	public NewsItem(Context context, int dbId, int comment_id, String post, String photoUrl, long nowadays,
			String login, String preview, String avatarFile, int postRating, long timeIn, String news, String photoFile, String avatarLarge,
			int totalViews, long newsDate, int message, int imgIndicator, int faves, int priority) {
		// The empty string fills the base login slot and login fills the nickname slot, which sets
		// name.
		super(context, dbId, comment_id, post, photoUrl, nowadays, "",
				login, preview, avatarFile, postRating, timeIn, message, imgIndicator, faves, priority);

		headline = news;
		photo = photoFile;
		avatar2 = avatarLarge;
		views = totalViews;
		timestamp = newsDate;
		

	}

	

}
