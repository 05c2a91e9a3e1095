/*
 * Holds one milestone and is Parcelable, so it can travel in a Bundle or Intent. The private
 * Parcel constructor and writeToParcel must read and write the five ints in the same order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A health milestone reached amount units of calendarField (a java.util.Calendar field: HOUR,
 * DATE, WEEK_OF_MONTH, MONTH or YEAR) after the quit date.
 */
public class Achievement implements Parcelable {
    public int id;
    public int amount;
    public int calendarField;
    public int iconRes;
    public int descriptionResId;


    public Achievement(int id, int amount, int calendarField, int iconRes, int descriptionResId) {
        this.id = id;
        this.amount = amount;
        this.calendarField = calendarField;
        this.iconRes = iconRes;
        this.descriptionResId = descriptionResId;
    }


    private Achievement(Parcel in) {
        // Java evaluates arguments left to right, so these reads follow writeToParcel's order: id,
        // amount, calendarField, iconRes, descriptionResId.
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(amount);
        dest.writeInt(calendarField);
        dest.writeInt(iconRes);
        dest.writeInt(descriptionResId);
    }


    /**
     * Android looks up this public static field named CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<Achievement> CREATOR = new Parcelable.Creator<Achievement>() {

        public Achievement createFromParcel(Parcel in) {
            return new Achievement(in);
        }


        public Achievement[] newArray(int size) {
            return new Achievement[size];
        }

    };

}
