/*
 * Models one post for display and derives URLs, share text and count strings from its fields. A
 * private state code tracks the display mode: 0 for empty text, 1 for normal, 2 for long (over 300
 * chars) or expanded, and 3 once read. The constructor and setContent derive the state from the
 * text, while expand and markRead set it directly.
 */
package drarono.nekuru.model;

import android.content.Context;

import util.Utils;

public class PostItem extends BaseObject {

	public String text, avatar, dateText, url, login;

	public int rank;

	private int likes;

	public int replies;

	public boolean hasPhoto, pinned;

	public String image;

	public long createdAt;

	private int state;

	public String getAvatarUrl() {
		return "http://site.example/img/avatars_thumb/" + avatar;
	}

	public String getLikesText() {
		// Zero gives an empty string and any other count its digits, e.g. 12 gives "12";
		// getRepliesText works the same way.
		return likes == 0 ? "" : String.valueOf(likes);
	}

	public String getShareText() {
		String preview;

		// Texts over 100 chars are cut to their first 80 plus "...". A 120-char text gives 83
		// chars, while a 100-char text passes whole. The text is appended without encoding.
		if (text.length() > 100)
			preview = text.substring(0, 80) + "...";
		else
			preview = text;

		return "profile=" + getLogin() + "&post=" + String.valueOf(objectId) + "&text="
				+ preview;
	}

	public String getPostTag() {
		return "post_" + String.valueOf(objectId);
	}

	public String getLogin() {
		return login;
	}

	public int getRank() {
		return rank;
	}

	public String getImageName() {
		return image;
	}

	public String getImageUrl() {
		return "http://site.example/img/image/" + image;
	}

	public String getRepliesText() {
		return replies == 0 ? "" : String.valueOf(replies);
	}

	private boolean isTooLong() {
		return text.length() > 300;

	}

	public String getExcerpt() {
		String excerpt = "";

		// Only text over 150 chars gets an excerpt, made of its first 150 chars plus "...".
		// Shorter or empty text returns "".
		if (!text.isEmpty())
			if (text.length() > 150)
				excerpt = text.substring(0, 150) + "...";

		return excerpt;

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

	public PostItem(Context context, int type, int dbId, String post, String photoFile, long stamp, String login, String nickname,
			String timePerc, String avatarFile, int grade, long timeIn, int message, int imgIndicator, int faves, int flag) {
		super(type);

		objectId = dbId;
		image = photoFile;
		dateText = Utils.formatDate(context, stamp); 
		this.login = login;
		name = nickname;
		createdAt = timeIn;
		replies = message;
		hasPhoto = imgIndicator > 0 ? true : false;
		likes = faves;
		pinned = flag > 0 ? true : false;
		// url is filled from the timePerc parameter.
		url = timePerc;
		avatar = avatarFile;
		rank = grade;
		text = post;

		// For example, "" gives 0, a 300-char text gives 1 and a 301-char text gives 2. text must
		// be non-null because isEmpty is called on it.
		state = text.isEmpty() ? 0 : isTooLong() ? 2 : 1;

	}

	public void setContent(String post, String photoFile) {

		image = photoFile;
		text = post;

		state = text.isEmpty() ? 0 : isTooLong() ? 2 : 1;

	}

	public void expand() {
		state = 2;
	}

	public void markRead() {
		state = 3;
	}

}
