/*
 * Record with name, brand, category, notes, date, amount, price, quantity, rating, status, code,
 * priority, a favorite flag and a tag list, passed between Android components as a Parcel. Every
 * public constructor first calls reset, which sets strings to empty, numbers to zero, code to "0"
 * and favorite to false, and then fills only the fields it takes as arguments. The Parcel
 * constructor does not call reset and reads each field straight from the Parcel.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Item implements Parcelable {
    public String name;
    public String brand;
    public String category;
    public String notes;
    public long date;
    public int amount;
    public float price;
    public int quantity;
    public float rating;
    public int status;
    public String code = String.valueOf(0);
    public int priority;
    public boolean favorite;
    /**
     * tags is never written to or read from a Parcel; an Item rebuilt from one keeps the empty
     * list from this initializer.
     */
    public ArrayList tags = new ArrayList();


    public Item(String name, long date, int amount, float price, int quantity, float rating, int status) {
        // reset clears tags in place; this works because field initializers have already created
        // the list before the constructor body runs.
        reset();
        this.name = name;
        this.date = date;
        this.amount = amount;
        this.price = price;
        this.quantity = quantity;
        this.rating = rating;
        this.status = status;
    }


    /**
     * Reads in writeToParcel's order rather than declaration order: amount, quantity and status
     * come before code and priority, and the two floats come last.
     */
    protected Item(Parcel in) {
        name = in.readString();
        brand = in.readString();
        category = in.readString();
        notes = in.readString();
        date = in.readLong();
        amount = in.readInt();
        quantity = in.readInt();
        status = in.readInt();
        code = in.readString();
        priority = in.readInt();
        price = in.readFloat();
        rating = in.readFloat();
        // favorite travels as one byte, nonzero meaning true.
        favorite = in.readByte() != 0x00;
    }


    public Item(String search, boolean favorites) {
        reset();
        this.name = search;
        this.favorite = favorites;
    }


    public Item() {
        reset();
    }


    public Item(String name) {
        reset();
        this.name = name;
    }


    public Item(String note, ArrayList tags, int priority, String code) {
        reset();
        this.notes = note;
        // The caller's list replaces the one reset cleared and is not copied, so the caller's
        // later changes to it show up in this Item.
        this.tags = tags;
        this.priority = priority;
        this.code = code;
    }


    public Item(String brand, String category, String code, boolean active) {
        reset();
        this.brand = brand;
        this.category = category;
        this.code = code;
        this.favorite = active;
    }


    private void reset() {
        name = "";
        brand = "";
        category = "";
        notes = "";
        date = 0L;
        amount = 0;
        price = 0f;
        quantity = 0;
        rating = 0f;
        status = 0;
        code = String.valueOf(0);
        priority = 0;
        favorite = false;
        tags.clear();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must be made in the Parcel constructor too, or fields are read
        // into the wrong slots.
        dest.writeString(name);
        dest.writeString(brand);
        dest.writeString(category);
        dest.writeString(notes);
        dest.writeLong(date);
        dest.writeInt(amount);
        dest.writeInt(quantity);
        dest.writeInt(status);
        dest.writeString(code);
        dest.writeInt(priority);
        dest.writeFloat(price);
        dest.writeFloat(rating);
        dest.writeByte((byte) (favorite ? 0x01 : 0x00));
    }


    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {

        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }


        public Item[] newArray(int size) {
            return new Item[size];
        }

    };

}
