/*
 * Carries fragment arguments as public fields that can be passed through an Android Parcel. Each
 * public constructor first calls reset to restore defaults, then overwrites only the fields it
 * takes. writeToParcel and the Parcel constructor must handle fields in the same order. items is
 * not part of that stream, so an instance rebuilt from a Parcel keeps its initial empty list.
 */
package drarono.nekuru.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FragmentArgs implements Parcelable {

	public static final Parcelable.Creator<FragmentArgs> CREATOR = new Parcelable.Creator<FragmentArgs>() {
		@Override
		public FragmentArgs createFromParcel(Parcel in) {
			return new FragmentArgs(in);
		}

		@Override
		public FragmentArgs[] newArray(int size) {
			return new FragmentArgs[size];
		}
	};

	/**
	 * code defaults to the string "0" rather than null, and reset restores the same value.
	 */
	public String code = String.valueOf(0);
	public String title;
	public String subtitle;
	public String message;
	public String caption;
	public long timestamp;
	public int width;
	public int height;
	public int position;

	public float alpha;
	public float scale;
	public int flags;
	public boolean enabled;

	/**
	 * The message constructor stores the caller's list itself rather than a copy, so both sides
	 * share one list.
	 */
	public ArrayList items = new ArrayList();

	public FragmentArgs() {
		reset();
	}

	protected FragmentArgs(Parcel in) {
		code = String.valueOf(0);

		// Reads follow writeToParcel exactly: title, subtitle, caption, message, then timestamp,
		// width, height, position, code, flags, scale, alpha and a byte for enabled. Changing one
		// side without the other shifts every later field.
		title = in.readString();
		subtitle = in.readString();
		caption = in.readString();
		message = in.readString();

		timestamp = in.readLong();
		width = in.readInt();
		height = in.readInt();
		position = in.readInt();
		code = in.readString();
		flags = in.readInt();
		scale = in.readFloat();
		alpha = in.readFloat();
		enabled = in.readByte() != 0;

	}

	/**
	 * Parameters interleave ints and floats (width, scale, height, alpha), so positional callers
	 * must keep that exact order.
	 */
	public FragmentArgs(String argTitle, long timestamp, int _width, float scale, int _height, float alpha, int pos) {
		reset();

		title = argTitle;
		this.timestamp = timestamp;
		width = _width;
		this.scale = scale;
		height = _height;
		this.alpha = alpha;
		position = pos;
	}

	public FragmentArgs(String argTitle)
	{
		reset();

		title = argTitle;
	}

	public FragmentArgs(String argTitle, boolean enable) {
		reset();
		title = argTitle;
		enabled = enable;
	}

	public FragmentArgs(String argSubTitle, String caption, String argCode, boolean enable) {
		reset();
		subtitle = argSubTitle;
		this.caption = caption;
		code = argCode;
		enabled = enable;
	}

	public FragmentArgs(String argMessage, ArrayList argItems, int argFlags, String argCode) {
		reset();
		message = argMessage;
		items = argItems;
		flags = argFlags;
		code = argCode;
	}

	/**
	 * Restores defaults: empty strings, zero numbers, code "0" and enabled false, and clears the
	 * current items list in place.
	 */
	private void reset() {
		title = "";
		subtitle = "";
		message = "";
		caption = "";
		timestamp = 0;
		width = 0;
		scale = 0;
		height = 0;
		alpha = 0;
		position = 0;
		code = String.valueOf(0);
		flags = 0;
		enabled = false;

		items.clear();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(subtitle);
		dest.writeString(caption);
		dest.writeString(message);
		dest.writeLong(timestamp);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(position);
		dest.writeString(code);
		dest.writeInt(this.flags);
		dest.writeFloat(scale);
		dest.writeFloat(alpha);
		// The boolean is written as one byte, 1 or 0, and read back as true when nonzero.
		dest.writeByte((byte) (enabled ? 1 : 0));

	}
}
