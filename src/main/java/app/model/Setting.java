/*
 * Holds account profile settings: a key, nickname, email, gender, profile-visibility and
 * wall-access values, and flags for email confirmation and premium visibility. Only the two flags
 * have setters; the other fields are public and set directly. isEmailConfirmed and
 * isPremiumVisible return the flags boxed as Boolean.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An account's profile settings that can be passed as a Parcel. Field order in writeToParcel and the
 * Parcel constructor must match.
 */
public class Setting implements Parcelable {
    public String key;
    public String nickname;
    public String email;
    public int gender;
    public int profileVisible;
    public int wallAccess;
    private boolean emailConfirmed;
    private boolean premiumVisible;


    public Setting(String key, String nickname, String email, int gender
            , int profileVisible, int wallAccess, boolean emailConfirmed, boolean premiumVisible) {
        this.key = key;
        this.nickname = nickname;
        this.email = email;
        this.gender = gender;
        // a value of 2 is stored as 1
        this.profileVisible = profileVisible == 2 ? 1 : profileVisible;
        // wallAccess folds 2 into 1 like profileVisible.
        this.wallAccess = wallAccess == 2 ? 1 : wallAccess;
        this.emailConfirmed = emailConfirmed;
        this.premiumVisible = premiumVisible;
    }


    /**
     * Reads the three strings, then the three ints, then the two flags as single bytes where
     * nonzero means true.
     */
    private Setting(Parcel in) {
        key = in.readString();
        nickname = in.readString();
        email = in.readString();
        gender = in.readInt();
        profileVisible = in.readInt();
        wallAccess = in.readInt();
        // Any nonzero byte reads as true, so the 1 written by writeToParcel round-trips exactly.
        emailConfirmed = in.readByte() != 0;
        premiumVisible = in.readByte() != 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public void setEmailConfirmed(boolean emailConfirmed) {
        this.emailConfirmed = emailConfirmed;
    }


    public void setPremiumVisible(boolean premiumVisible) {
        this.premiumVisible = premiumVisible;
    }


    /**
     * Autoboxes the primitive field, so the Boolean returned is never null.
     */
    public Boolean isEmailConfirmed() {
        return emailConfirmed;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(nickname);
        dest.writeString(email);
        dest.writeInt(gender);
        dest.writeInt(profileVisible);
        dest.writeInt(wallAccess);
        // Each flag is written as one byte, 1 or 0.
        dest.writeByte((byte) (emailConfirmed ? 1 : 0));
        dest.writeByte((byte) (premiumVisible ? 1 : 0));
    }


    public Boolean isPremiumVisible() {
        return premiumVisible;
    }


    /**
     * Android uses this CREATOR to rebuild Setting objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Setting> CREATOR = new Parcelable.Creator<Setting>() {

        public Setting createFromParcel(Parcel in) {
            return new Setting(in);
        }


        public Setting[] newArray(int size) {
            return new Setting[size];
        }

    };

}
