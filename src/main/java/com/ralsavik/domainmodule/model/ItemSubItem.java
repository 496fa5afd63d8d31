/*
 * Holds one selectable sub-item of a gift. Its selected flag is the only field without a
 * SerializedName key, and all four fields go through Parcel in a fixed order.
 */
package com.ralsavik.domainmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ItemSubItem implements Parcelable {
    /**
     * ID
     */
    @SerializedName("id")
    String id;
    /**
     * ギフトの名前
     */
    @SerializedName("name")
    String name;
    /**
     * ギフトの画像
     */
    @SerializedName("image")
    String image;
    /**
     * Whether this item is selected
     * Default false
     */
    private boolean selected;

    protected ItemSubItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        image = in.readString();
        // selected travels as an int: 1 means true, and any other value reads as false, matching
        // what writeToParcel writes.
        this.selected = in.readInt() == 1;
    }

    public static final Creator<ItemSubItem> CREATOR = new Creator<ItemSubItem>() {
        @Override
        public ItemSubItem createFromParcel(Parcel in) {
            return new ItemSubItem(in);
        }

        @Override
        public ItemSubItem[] newArray(int size) {
            return new ItemSubItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(image);
        // Uses the same order as the constructor. Writing selected last keeps the selection state
        // across a Parcel round trip.
        dest.writeInt(this.selected ? 1 : 0);
    }
}
