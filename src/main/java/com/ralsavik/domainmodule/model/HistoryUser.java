/*
 * Describes one user in a gift history. Gson fills it from the annotated keys, and it moves
 * between components through Parcel, with the five fields written and read in the same fixed
 * order.
 */
package com.ralsavik.domainmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HistoryUser implements Parcelable {
    /**
     * ユーザーID
     */
    @SerializedName("user_id")
    String userId;
    /**
     * ユーザーのスクリーンネーム
     */
    @SerializedName("screen_name")
    String screenName;
    /**
     * ユーザーの名前
     */
    @SerializedName("name")
    String name;
    /**
     * ユーザーの画像
     */
    @SerializedName("image")
    String image;
    /**
     * ギフトをした日時
     */
    @SerializedName("gifted_at")
    long giftedAt;

    protected HistoryUser(Parcel in) {
        userId = in.readString();
        screenName = in.readString();
        name = in.readString();
        image = in.readString();
        // The last value must be read with readLong to match writeLong below; a width mismatch
        // garbles it.
        giftedAt = in.readLong();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor. Strings may be null, which Parcel's writeString
        // accepts.
        dest.writeString(userId);
        dest.writeString(screenName);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeLong(giftedAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HistoryUser> CREATOR = new Creator<HistoryUser>() {
        @Override
        public HistoryUser createFromParcel(Parcel in) {
            return new HistoryUser(in);
        }

        @Override
        public HistoryUser[] newArray(int size) {
            return new HistoryUser[size];
        }
    };
}
