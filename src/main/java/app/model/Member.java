/*
 * Holds a community member's profile: login, name, status, avatar, gender, role, subscription and
 * privacy values, ignore and premium markers, last smoke date and seconds since the last visit. It
 * passes between Android components as a Parcel. Several int fields are read as flags, each with
 * its own test: ignored and ignoringMe by being above zero, premium and subscribed by being
 * exactly 1. The last smoke date may be null, and the avatar helpers tell the two default file
 * names from a custom one.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppUtils;

import java.util.Date;

public class Member implements Parcelable {
    public String login;
    public String name;
    private String status;
    public String avatarFile;
    public String ban;
    public int subscribersCount;
    private int subscribed;
    public int profileVisible;
    public int wallAccess;
    private int ignored;
    private int ignoringMe;
    private int premium;
    public int gender;
    public int role;
    private Date lastSmokeDate;
    public long secondsSinceVisit;


    public Member(String login, String name, String status, String avatarFile, int gender, String lastSmokeTime,
                  long secondsSinceVisit, String timeZone, int subscribersCount, int subscribed,
                  int profileVisible, int wallAccess, String ban,
                  int ignored, int ignoringMe, int premium, int role) {

        this.login = login;
        this.name = name;
        this.status = status;
        this.avatarFile = avatarFile;
        this.gender = gender;
        this.secondsSinceVisit = secondsSinceVisit;
        this.subscribersCount = subscribersCount;
        this.subscribed = subscribed;
        // a value of 2 is stored as 1
        this.profileVisible = profileVisible == 2 ? 1 : profileVisible;
        // wallAccess folds 2 into 1 the same way profileVisible does.
        this.wallAccess = wallAccess == 2 ? 1 : wallAccess;
        this.ban = ban;
        this.ignored = ignored;
        this.ignoringMe = ignoringMe;
        this.premium = premium;
        this.role = role;
        // The all-zero date string leaves lastSmokeDate null. timeZone must parse as a float or
        // NumberFormatException is thrown. lastSmokeTime must not be null.
        this.lastSmokeDate = lastSmokeTime.equals("0000-00-00 00:00:00") ? null :
                AppUtils.parseDateWithOffset(lastSmokeTime, Float.parseFloat(timeZone));
    }

    private Member(Parcel in) {
        login = in.readString();
        name = in.readString();
        status = in.readString();
        avatarFile = in.readString();
        ban = in.readString();
        subscribersCount = in.readInt();
        subscribed = in.readInt();
        profileVisible = in.readInt();
        wallAccess = in.readInt();
        ignored = in.readInt();
        ignoringMe = in.readInt();
        premium = in.readInt();
        gender = in.readInt();
        role = in.readInt();
        long lastSmoke = in.readLong();
        // A stored -1 becomes null; any other value becomes a Date at that many milliseconds.
        lastSmokeDate = lastSmoke == -1 ? null : new Date(lastSmoke);
        secondsSinceVisit = in.readLong();
    }


    /**
     * False for an empty name or either default file name; any other value, such as "me.png",
     * counts as custom. avatarFile must not be null.
     */
    public boolean hasCustomAvatar() {
        return !avatarFile.equals("") &&
                !avatarFile.equals("avatar_male.jpg") &&
                !avatarFile.equals("avatar_female.jpg");
    }


    public String getAvatarFile() {
        return avatarFile;
    }


    public String getAvatarUrl() {
        // Full-size avatar path, unlike the avatars_thumb path used by the list entries.
        return "http://community.example/img/avatars/" + avatarFile;
    }


    public Date getLastSmokeDate() {
        return lastSmokeDate;
    }


    public String getStatus() {
        return status;
    }


    public boolean isIgnored() {
        // Any positive value means ignored; zero or negative means not. isIgnoringMe below follows
        // the same rule.
        return ignored > 0;
    }


    public boolean isIgnoringMe() {
        return ignoringMe > 0;
    }


    public boolean isPremium() {
        // Only exactly 1 counts as premium.
        return premium == 1;
    }


    public boolean hasStatus() {
        // status must not be null; an empty string means no status.
        return !status.equals("");
    }


    public boolean isSubscribed() {
        // Only exactly 1 counts, because the constructor stores subscribed as given.
        return subscribed == 1;
    }


    public void resetAvatar() {
        // Gender 1 gets the male default file; any other value, including 0, gets the female
        // default.
        avatarFile = gender == 1 ? "avatar_male.jpg" : "avatar_female.jpg";
    }


    public void setStatus(String status) {
        this.status = status;
    }


    public void setSubscription(boolean subscribed, int subscribersCount) {
        // subscribed is stored as 1 or 0 so isSubscribed reads it back.
        this.subscribed = subscribed ? 1 : 0;
        this.subscribersCount = subscribersCount;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must equal the Parcel constructor's read order field by field.
        dest.writeString(login);
        dest.writeString(name);
        dest.writeString(status);
        dest.writeString(avatarFile);
        dest.writeString(ban);
        dest.writeInt(subscribersCount);
        dest.writeInt(subscribed);
        dest.writeInt(profileVisible);
        dest.writeInt(wallAccess);
        dest.writeInt(ignored);
        dest.writeInt(ignoringMe);
        dest.writeInt(premium);
        dest.writeInt(gender);
        dest.writeInt(role);
        // -1 encodes a null lastSmokeDate, so the reader can restore null.
        dest.writeLong(lastSmokeDate == null ? -1 : lastSmokeDate.getTime());
        dest.writeLong(secondsSinceVisit);
    }

    /**
     * Android uses this CREATOR to rebuild Member objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {

        public Member createFromParcel(Parcel in) {
            return new Member(in);
        }


        public Member[] newArray(int size) {
            return new Member[size];
        }

    };
}
