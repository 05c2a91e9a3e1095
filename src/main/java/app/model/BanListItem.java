/*
 * Ban-list row built in one constructor call; the view type comes from the base class, everything
 * else from public fields and two getters.
 */
package app.model;

import android.content.Context;

/**
 * Ban entry with the fixed type 170; the login is stored in the inherited userId field.
 */
public class BanListItem extends ListItem {
	
	public int getPlaceholder() {
		return placeholder;
	}

	/**
	 * Thumbnail path plus the stored file name; a null avatar gives a URL ending in "null".
	 */
	public String getAvatarUrl() {
		return "http://community.example/img/avatars_thumb/" + avatar;
	}

	public String nickname;
	public String time;
	public long lastSeen;
	private String avatar;
	/**
	 * Fallback image key for the avatar, returned by getPlaceholder.
	 */
	private int placeholder;
	private Context context;

	public BanListItem(Context context, String login, String nickname, String avatar, int placeholder, long lastSeen, String time) {
		// Every ban row reports getViewType 170, so adapters can tell ban rows apart by type
		// alone.
		super(170);

		this.context = context;

		userId = login;
		this.nickname = nickname;
		this.avatar = avatar;
		this.placeholder = placeholder;
		this.lastSeen = lastSeen;
		this.time = time;
		
	}

}
