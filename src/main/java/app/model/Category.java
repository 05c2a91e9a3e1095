package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A titled category with counters that can be passed as a Parcel.
 */
public class Category implements Parcelable {
    public int code;
    public String title;
    public int total;
    public int step;
    public int sortOrder;
    public String subtitle;


    public Category(int code, String title) {
        this.code = code;
        this.title = title;
        // A new category starts with an empty subtitle and all counters at 0.
        this.subtitle = "";
        this.sortOrder = 0;
        this.total = 0;
        this.step = 0;
    }


    /**
     * The read order must match writeToParcel.
     */
    private Category(Parcel in) {
        code = in.readInt();
        title = in.readString();
        subtitle = in.readString();
        sortOrder = in.readInt();
        total = in.readInt();
        step = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeInt(sortOrder);
        dest.writeInt(total);
        dest.writeInt(step);
    }


    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {


        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }


        public Category[] newArray(int size) {
            return new Category[size];
        }

    };

}
