/*
 * Holds one member row: id and login go to the inherited objectId and name, alongside a second
 * name, avatar, rating and join time. getAvatarUrl appends the avatar file to the thumbnail path.
 */
package drarono.nekuru.model;

public class MemberItem extends BaseObject {

	public int rating;
	public String name2, avatar;
	public long joinedAt;

	public String getAvatarUrl() {
		return "http://site.example/img/avatars_thumb/" + avatar;
	}

	public int getRating() {
		return rating;
	}

	public MemberItem(int type, int id, String login, String fio, String avatarFile, int righteousness, long regTime) {
		super(type);

		objectId = id;
		name = login;
		name2 = fio;
		avatar = avatarFile;
		rating = righteousness;
		joinedAt = regTime;

	}
}
