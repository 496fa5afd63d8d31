/*
 * Groups sub-items under a required count and an availability flag, filled by Gson. In a Parcel
 * the item list is written behind a presence byte, so a null list survives the trip.
 */
package com.ralsavik.domainmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ItemSubItemGroup implements Parcelable {
    /**
     * 必須項目の数
     */
    @SerializedName("required_count")
    int requiredCount;
    /**
     * 選択可能かどうか
     */
    @SerializedName("available")
    boolean available;
    /**
     * ItemSubItem配列
     */
    @SerializedName("items")
    List<ItemSubItem> items;

    protected ItemSubItemGroup(Parcel in) {
        requiredCount = in.readInt();
        available = in.readByte() != 0x00;
        // 0x01 means a list follows, and the class loader lets readList rebuild ItemSubItem
        // elements. Any other flag leaves items null.
        if (in.readByte() == 0x01) {
            items = new ArrayList<>();
            in.readList(items, ItemSubItem.class.getClassLoader());
        } else {
            items = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requiredCount);
        dest.writeByte((byte) (available ? 0x01 : 0x00));
        // The flag byte must come before the list, exactly as the constructor expects. Without it,
        // the constructor would read the list data as the flag.
        if (items == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(items);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemSubItemGroup> CREATOR = new Creator<ItemSubItemGroup>() {
        @Override
        public ItemSubItemGroup createFromParcel(Parcel in) {
            return new ItemSubItemGroup(in);
        }

        @Override
        public ItemSubItemGroup[] newArray(int size) {
            return new ItemSubItemGroup[size];
        }
    };
}
