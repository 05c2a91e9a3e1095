/*
 * Holds a user profile that can be passed through an Android Parcel, built either from
 * server-style values or by reading a Parcel. Private flags are exposed as booleans: promotion and
 * favorite count as true when above 0, while onlineFlag and sex count only when equal to 1. The
 * Parcel constructor and writeToParcel share one field order, and the birth date travels as
 * milliseconds with -1 standing for none.
 */
package drarono.nekuru.model;

import android.os.Parcel;
import android.os.Parcelable;

import util.Utils;

import java.util.Date;

public class ProfileItem implements Parcelable {

	public int gender, age, level;

	private Date birthDate;

	public long lastLogin;
	public int privacy;
	public String login, name, avatarFile, city;

	private String status;

	public static final Parcelable.Creator<ProfileItem> CREATOR = new Parcelable.Creator<ProfileItem>() {
		@Override
		public ProfileItem createFromParcel(Parcel in) {
			return new ProfileItem(in);
		}

		@Override
		public ProfileItem[] newArray(int size) {
			return new ProfileItem[size];
		}
	};

	public int lastSeen;

	/**
	 * An empty name and the two stock file names that resetAvatar assigns all count as no custom
	 * avatar.
	 */
	public boolean hasCustomAvatar() {
		return !(avatarFile.equals("") || avatarFile.equals("avatar_male.jpg") || avatarFile
				.equals("avatar_female.jpg"));
	}

	public boolean hasStatus() {
		return !status.equals("");
	}

	private int promotion;

	private int favorite;

	private int onlineFlag;

	private int sex;

	/**
	 * Reads in writeToParcel order: five strings, lastSeen, onlineFlag, age, privacy, promotion,
	 * favorite, sex, gender and level, then birth millis and lastLogin as longs.
	 */
	private ProfileItem(Parcel in) {
		super();

		login = in.readString();
		name = in.readString();
		status = in.readString();
		avatarFile = in.readString();
		city = in.readString();

		lastSeen = in.readInt();
		onlineFlag = in.readInt();

		age = in.readInt();
		privacy = in.readInt();
		promotion = in.readInt();
		favorite = in.readInt();
		sex = in.readInt();

		gender = in.readInt();
		level = in.readInt();

		long birth = in.readLong();
		// -1 is the marker that writeToParcel writes for a null birthDate.
		birthDate = birth == -1 ? null : new Date(birth);
		lastLogin = in.readLong();

	}

	/**
	 * An all-zero dob gives a null birthDate. Otherwise timezone is parsed as a float offset, so a
	 * non-numeric timezone makes Float.parseFloat throw. Gender and sex come from separate
	 * parameters: isMale reads sex, while resetAvatar reads gender.
	 */
	public ProfileItem(String uid, String fio, String slogah, String pic, int sexIn, String dob, long loginTime,
			String timezone, int lastOnline, int present, int age, int access, String where, int member, int mark,
			int male, int level) {
		super();

		login = uid;
		name = fio;
		status = slogah;
		avatarFile = pic;
		gender = sexIn;
		lastLogin = loginTime;
		lastSeen = lastOnline;
		onlineFlag = present;
		// A value of 2 folds into 1 for age and privacy, so 0 stays 0, 2 becomes 1 and 5 stays 5.
		this.age = age == 2 ? 1 : age;
		privacy = access == 2 ? 1 : access;
		city = where;
		promotion = member;
		favorite = mark;
		sex = male;
		this.level = level;

		// yyyy-mm-dd HH:MM:ss
		birthDate = !dob.equals("0000-00-00 00:00:00") ? Utils.parseDate(dob,
				Float.parseFloat(timezone)) : null;

	}

	@Override
	public int describeContents() {

		return 0;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public String getStatus() {
		return status;
	}

	public boolean isPromoted() {
		return promotion > 0;
	}

	public boolean isFavorite() {
		return favorite > 0;
	}

	public boolean isMale() {
		return sex == 1;
	}

	public boolean isOnline() {
		return onlineFlag == 1;
	}

	public void resetAvatar() {
		// gender 1 picks the male stock file, and any other value picks the female one.
		avatarFile = gender == 1 ? "avatar_male.jpg" : "avatar_female.jpg";
	}

	public void setStatus(String slogan) {
		status = slogan;
	}

	/**
	 * Stores 1 or 0, matching the equals-1 test in isOnline.
	 */
	public void setOnline(boolean present, int time) {
		onlineFlag = present ? 1 : 0;
		lastSeen = time;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(login);
		dest.writeString(name);
		dest.writeString(status);
		dest.writeString(avatarFile);
		dest.writeString(city);

		dest.writeInt(lastSeen);
		dest.writeInt(onlineFlag);

		dest.writeInt(age);
		dest.writeInt(privacy);
		dest.writeInt(promotion);
		dest.writeInt(favorite);
		dest.writeInt(sex);

		dest.writeInt(gender);
		dest.writeInt(level);

		dest.writeLong(birthDate == null ? -1 : birthDate.getTime());
		dest.writeLong(lastLogin);

	}

	/**
	 * Uses the full-size avatar path, not the thumbnail path the list item classes use.
	 */
	public String getAvatarUrl() {
		return "http://site.example/img/avatars/" + avatarFile;

	}

	public String getAvatarFile() {
		return avatarFile;

	}

}
