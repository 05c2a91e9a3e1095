/*
 * Holds account settings that can be passed through an Android Parcel. The constructor folds a
 * value of 2 into 1 for privacy and visibility and keeps theme as given. The two notification
 * flags are private: getters box them as Boolean and setters change them.
 */
package drarono.nekuru.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileSettingsItem implements Parcelable {

	public int theme, privacy, visibility;

	public String login, name, email;

	private boolean notifyEmail, notifySms;

	public static final Parcelable.Creator<ProfileSettingsItem> CREATOR = new Parcelable.Creator<ProfileSettingsItem>() {
		@Override
		public ProfileSettingsItem createFromParcel(Parcel in) {
			return new ProfileSettingsItem(in);
		}

		@Override
		public ProfileSettingsItem[] newArray(int size) {
			return new ProfileSettingsItem[size];
		}
	};

	@Override
	public int describeContents() {

		return 0;
	}

	public ProfileSettingsItem(String uid, String fio, String mail, int view, int hide, int gate, boolean bind,
			boolean alert) {
		super();

		login = uid;
		name = fio;
		email = mail;
		theme = view;
		// For example, hide 2 gives privacy 1, while 0 stays 0 and 3 stays 3; gate maps to
		// visibility the same way.
		privacy = hide == 2 ? 1 : hide;
		visibility = gate == 2 ? 1 : gate;
		notifyEmail = bind;
		notifySms = alert;

	}

	/**
	 * Reads in writeToParcel order: login, name, email, theme, privacy and visibility, then one
	 * byte each for the email and SMS flags, with nonzero meaning true.
	 */
	private ProfileSettingsItem(Parcel in) {
		super();

		login = in.readString();
		name = in.readString();
		email = in.readString();
		theme = in.readInt();
		privacy = in.readInt();
		visibility = in.readInt();
		notifyEmail = in.readByte() != 0;
		notifySms = in.readByte() != 0;

	}

	public Boolean getNotifyEmail() {
		return notifyEmail;
	}

	public Boolean getNotifySms() {
		return notifySms;
	}

	public void setNotifyEmail(boolean bind) {
		notifyEmail = bind;
	}

	public void setNotifySms(boolean alert) {
		notifySms = alert;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(login);
		dest.writeString(name);
		dest.writeString(email);
		dest.writeInt(theme);
		dest.writeInt(privacy);
		dest.writeInt(visibility);

		dest.writeByte((byte) (notifyEmail ? 1 : 0));
		dest.writeByte((byte) (notifySms ? 1 : 0));

	}

}
