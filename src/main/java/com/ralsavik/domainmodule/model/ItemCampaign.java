/*
 * Holds a campaign's title, link and end time. Gson fills it, or it is rebuilt from a Parcel that
 * stores title, url and endTime in this fixed order.
 */
package com.ralsavik.domainmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ItemCampaign implements Parcelable {
    /**
     * キャンペーンのタイトル
     */
    @SerializedName("title")
    String title;
    /**
     * キャンペーンのURL
     */
    @SerializedName("url")
    String url;
    /**
     * キャンペーンの終了時刻
     */
    @SerializedName("end_time")
    long endTime;

    protected ItemCampaign(Parcel in) {
        title = in.readString();
        url = in.readString();
        endTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the constructor's read order; changing only one side misreads the values
        // that follow.
        dest.writeString(title);
        dest.writeString(url);
        dest.writeLong(endTime);
    }

    /**
     * A public no-argument constructor. Fields keep Java defaults (null strings, endTime 0) until
     * something sets them.
     */
    public ItemCampaign() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemCampaign> CREATOR = new Creator<ItemCampaign>() {
        @Override
        public ItemCampaign createFromParcel(Parcel in) {
            return new ItemCampaign(in);
        }

        @Override
        public ItemCampaign[] newArray(int size) {
            return new ItemCampaign[size];
        }
    };
}
