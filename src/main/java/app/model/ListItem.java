package drarono.nekuru.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base for list items. type tells the kinds apart, and subclasses pass either their own constant
 * or the caller's value.
 */
public class BaseObject implements Parcelable {

	public static final Parcelable.Creator<BaseObject> CREATOR = new Parcelable.Creator<BaseObject>() {
		@Override
		public BaseObject createFromParcel(Parcel in) {
			// Always rebuilds a plain BaseObject, so subclass fields written after the base fields
			// are not restored by this creator.
			return new BaseObject(in);
		}

		@Override
		public BaseObject[] newArray(int size) {
			return new BaseObject[size];
		}
	};
	
	private int type;
	
	public int getType() {
		return type;
	}

	public int objectId;
	public String name;

	public BaseObject(int argType) {
		type = argType;

	}

	/**
	 * Reads type, objectId and name in the order writeToParcel writes them; change the two
	 * together.
	 */
	protected BaseObject(Parcel in) {
		type = in.readInt();
		objectId = in.readInt();
		name = in.readString();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(type);
		dest.writeInt(objectId);
		dest.writeString(name);

	}

}
