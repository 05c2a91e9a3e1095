/*
 * Holds one complaint entry as a list object of fixed type 160. It fills the inherited objectId
 * and name and turns the added timestamp into display text through Utils.formatDate with the given
 * Context.
 */
package drarono.nekuru.model;

import android.content.Context;

import util.Utils;

public class ComplainItem extends BaseObject {

	public String subject, body, dateText, author, link;
	public long createdAt;
	
	public int getRating() {
		return rating;
	}

	public String getAvatarUrl() {
		return "http://site.example/img/avatars_thumb/" + avatar;
	}

	private String avatar;
	private int rating;

	public ComplainItem(Context context, int id, String title, String nickname, String message, String avatarFile,
			int rate, long addTime, String who, String url, long added) {
		super(160);

		objectId = id;
		subject = title;
		name = nickname;
		body = message;
		avatar = avatarFile;
		rating = rate;
		createdAt = addTime;
		author = who;
		link = url;

		// Only added feeds the date text; addTime is kept unformatted in createdAt.
		dateText = Utils.formatDate(context, added);

	}

}
