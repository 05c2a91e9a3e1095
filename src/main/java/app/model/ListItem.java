/*
 * Base row type for list adapters. It holds viewType, id and userId and serialises exactly those
 * three through Parcel. Subclasses call ListItem(int) with a type and may extend writeToParcel by
 * appending their own fields after the base ones.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base for list items. viewType tells the kinds apart, and subclasses pass either their own
 * constant or the caller's value.
 */
public class ListItem implements Parcelable {

	/**
	 * Android reads this field by the name CREATOR when unparcelling a ListItem.
	 */
	public static final Parcelable.Creator<ListItem> CREATOR = new Parcelable.Creator<ListItem>() {
		@Override
		public ListItem createFromParcel(Parcel in) {
			// Always rebuilds a plain ListItem, so subclass fields written after the base fields
			// are not restored by this creator.
			return new ListItem(in);
		}

		@Override
		public ListItem[] newArray(int size) {
			return new ListItem[size];
		}
	};
	
	/**
	 * Private with no setter, so the type is fixed at construction.
	 */
	private int viewType;
	
	public int getViewType() {
		return viewType;
	}

	public int id;
	public String userId;

	public ListItem(int argType) {
		viewType = argType;

	}

	/**
	 * Reads viewType, id and userId in the order writeToParcel writes them; change the two
	 * together.
	 */
	protected ListItem(Parcel in) {
		viewType = in.readInt();
		id = in.readInt();
		userId = in.readString();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(viewType);
		dest.writeInt(id);
		dest.writeString(userId);

	}

}
