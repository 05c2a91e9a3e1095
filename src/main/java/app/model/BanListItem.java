package drarono.nekuru.model;

import android.content.Context;

/**
 * Ban entry with the fixed type 170; the login is stored in the inherited name field.
 */
public class BanItem extends BaseObject {
	
	public int getDays() {
		return days;
	}

	/**
	 * Thumbnail path plus the stored file name; a null avatar gives a URL ending in "null".
	 */
	public String getAvatarUrl() {
		return "http://site.example/img/avatars_thumb/" + avatar;
	}

	public String reason;
	public String note;
	public long time;
	private String avatar;
	private int days;
	private Context context;

	public BanItem(Context context, String login, String reason, String avatar, int days, long bantime, String note) {
		super(170);

		this.context = context;

		name = login;
		this.reason = reason;
		this.avatar = avatar;
		this.days = days;
		time = bantime;
		this.note = note;
		
	}

}
