/*
 * Carries a category's code, title, subtitle and view, like and dislike counts, and can travel
 * between Android components as a Parcel. The public constructor starts subtitle empty and every
 * count at zero. CREATOR rebuilds instances through the private Parcel constructor.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Category implements Parcelable {
    public int code;
    public String title;
    public int likeCount;
    public int dislikeCount;
    public int viewCount;
    public String subtitle;


    public Category(int code, String title) {
        this.code = code;
        this.title = title;
        this.subtitle = "";
        this.viewCount = 0;
        this.likeCount = 0;
        this.dislikeCount = 0;
    }


    /**
     * The read order must match writeToParcel.
     */
    private Category(Parcel in) {
        code = in.readInt();
        title = in.readString();
        subtitle = in.readString();
        viewCount = in.readInt();
        likeCount = in.readInt();
        dislikeCount = in.readInt();
    }


    @Override
    public int describeContents() {
        // Zero means no special contents, such as file descriptors, are flattened into the Parcel.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is code, title, subtitle, then views, likes and dislikes; changing it alone
        // makes the reader assign values to the wrong fields.
        dest.writeInt(code);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeInt(viewCount);
        dest.writeInt(likeCount);
        dest.writeInt(dislikeCount);
    }


    /**
     * Android looks up this static CREATOR field to rebuild single Category objects and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {


        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }


        public Category[] newArray(int size) {
            return new Category[size];
        }

    };

}
