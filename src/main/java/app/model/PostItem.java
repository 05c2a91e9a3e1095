/*
 * Post row built on Comment that adds a second, shared profile: its login, nickname, gender,
 * avatar and last visit. It overrides getAuthor and buildShareQuery so the author and share text
 * come from userId rather than the base author field.
 */
package app.model;

import android.content.Context;

public class PostItem extends Comment {
	public String avatar2;

	/**
	 * Last visit of the shared profile, not of the post's author.
	 */
	public long lastSeen;

	public String sharedUserId;

	public String sharedNickname;

	public int sharedGender;
	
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

		// Example: userId u1, id 7 and text "hi" give profile=u1&post=7&text=hi; the text is not
		// url-encoded here.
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

	public PostItem(Context context, int type, int pid, String post, String image, long time,
			String username, String nickname, String avatarFile, int gender, long lastVisit, String sharedUsername, String sharedNickname, String sharedAvatar,
			int sharedGender, long sharedLastVisit, int likeCount, int likeCheck, int commentCount, int commentCheck) {
		// The empty string fills the base author slot and username fills the slot that sets
		// userId.
		super(context, type, pid, post, image, time, "",
				username, nickname, avatarFile, gender, lastVisit, likeCount, likeCheck, commentCount, commentCheck);

		sharedUserId = sharedUsername;
		this.sharedNickname = sharedNickname;
		avatar2 = sharedAvatar;
		this.sharedGender = sharedGender;
		// The shared profile's fields come only from the constructor; nothing else sets them.
		lastSeen = sharedLastVisit;
		

	}

	

}
