package drarono.nekuru.model;

import util.Utils;

import java.util.Date;

public class RatingItem extends BaseObject implements Comparable {

	/**
	 * timeText is parsed with timezone as a float offset, so a non-numeric timezone makes
	 * Float.parseFloat throw. The flag is stored as increasingOrder.
	 */
	public RatingItem(int type, String name, String nickname, String avatarpic, int number, long addTime,
			String timeText, String timezone, boolean bIncreasingOrder)

	{
		super(type);

		this.name = name;
		this.nickname = nickname;
		avatar = avatarpic;
		score = number;
		createdAt = addTime;
		date = Utils.parseDate(timeText, Float.parseFloat(timezone));
		increasingOrder = bIncreasingOrder;

	}

	public int getScore() {
		return score;
	}

	public int score;

	private String avatar;

	public String getAvatarUrl() {
		return "http://site.example/img/avatars_thumb/" + avatar;
	}

	public String getFullAvatarUrl() {
		return "http://site.example/img/avatars/" + avatar;
	}

	public Date date;

	public String nickname;

	public long createdAt;

	private long getTimeMillis() {
		return date.getTime();
	}

	private boolean increasingOrder;

	/**
	 * Orders by date only. With increasingOrder true, earlier dates sort first; with false, later dates
	 * sort first; equal times give 0. obj must be a RatingItem or the cast throws.
	 */
	@Override
	public int compareTo(Object obj) {
		int result = -1;

		RatingItem entry = (RatingItem) obj;

		if (date.getTime() > entry.getTimeMillis()) {

			if (increasingOrder)
				result = 1;
		} else if (date.getTime() < entry.getTimeMillis()) {

			if (!increasingOrder)
				result = 1;

		} else
			result = 0;

		return result;
	}

}
