package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notification setting that can be passed as a Parcel. Field order in writeToParcel and the
 * Parcel constructor must match.
 */
public class Setting implements Parcelable {
    public String key;
    public String title;
    public String summary;
    public int priority;
    public int type;
    public int level;
    private boolean enabled;
    private boolean vibrate;


    public Setting(String key, String title, String summary, int priorityKey
            , int soundKey, int visualKey, boolean enabled, boolean vibrate) {
        this.key = key;
        this.title = title;
        this.summary = summary;
        this.priority = priorityKey;
        // a value of 2 is stored as 1
        this.type = soundKey == 2 ? 1 : soundKey;
        // visualKey folds 2 into 1 like soundKey.
        this.level = visualKey == 2 ? 1 : visualKey;
        this.enabled = enabled;
        this.vibrate = vibrate;
    }


    /**
     * Reads in the same order writeToParcel writes. The booleans come back from single bytes,
     * where nonzero means true.
     */
    private Setting(Parcel in) {
        key = in.readString();
        title = in.readString();
        summary = in.readString();
        priority = in.readInt();
        type = in.readInt();
        level = in.readInt();
        enabled = in.readByte() != 0;
        vibrate = in.readByte() != 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }


    /**
     * Returns a boxed Boolean from a primitive field, so it is never null.
     */
    public Boolean isEnabled() {
        return enabled;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeInt(priority);
        dest.writeInt(type);
        dest.writeInt(level);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (vibrate ? 1 : 0));
    }


    public Boolean isVibrate() {
        return vibrate;
    }


    public static final Parcelable.Creator<Setting> CREATOR = new Parcelable.Creator<Setting>() {

        public Setting createFromParcel(Parcel in) {
            return new Setting(in);
        }


        public Setting[] newArray(int size) {
            return new Setting[size];
        }

    };

}
