/*
 * Parcelable result row. writeToParcel and the private Parcel constructor must keep the same order
 * (viewType, parameter, value), or rebuilt rows get their strings swapped.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A result row: viewType 0 shows parameter and value, 1 is a disclaimer whose text is in value.
 */
public class ResultItem implements Parcelable {
    public int viewType;
    public String parameter;
    public String value;


    public ResultItem(int viewType, String parameter, String value) {
        this.viewType = viewType;
        this.parameter = parameter;
        this.value = value;
    }


    /**
     * Private, so rows are rebuilt from a Parcel only through CREATOR.
     */
    private ResultItem(Parcel in) {
        viewType = in.readInt();
        parameter = in.readString();
        value = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(viewType);
        dest.writeString(parameter);
        dest.writeString(value);
    }


    /**
     * Android finds this field by the name CREATOR when reading a ResultItem out of a Bundle or
     * Intent.
     */
    public static final Parcelable.Creator<ResultItem> CREATOR = new Parcelable.Creator<ResultItem>() {

        public ResultItem createFromParcel(Parcel in) {
            return new ResultItem(in);
        }


        public ResultItem[] newArray(int size) {
            return new ResultItem[size];
        }

    };

}
