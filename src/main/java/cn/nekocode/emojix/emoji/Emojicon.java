/*
 * A Parcelable emoji value made of text, a character and an index, whose equality and hash depend
 * on text alone. The Parcel constructor reads the fields in the same order writeToParcel writes
 * them.
 */
package cn.nekocode.emojix.emoji;

import android.os.Parcel;
import android.os.Parcelable;

public class Emojicon implements Parcelable {
    public static final Creator<Emojicon> CREATOR = new Creator<Emojicon>() {
        @Override public Emojicon createFromParcel(Parcel source) {
            return new Emojicon(source);
        }

        @Override public Emojicon[] newArray(int size) {
            return new Emojicon[size];
        }
    };

    private String text;
    private char character;
    private int index;

    public Emojicon(Parcel in) {
        index = in.readInt();
        // The char was written as a widened int, so this cast gets back the same 16-bit value.
        character = (char) in.readInt();
        text = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override public boolean equals(Object o) {
        // Only text decides equality, so two instances with the same text but different index or
        // character are equal, which matches hashCode.
        return o instanceof Emojicon && text.equals(((Emojicon) o).text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order index, character, text must stay the same as in the Parcel constructor.
        dest.writeInt(index);
        dest.writeInt(character);
        dest.writeString(text);
    }
}
