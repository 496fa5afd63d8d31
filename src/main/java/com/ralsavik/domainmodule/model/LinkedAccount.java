/*
 * Identifies an account linked to a user by type, user id and screen name. ApiError.parse builds
 * one from a 2005 error, and Gson can fill it from the annotated keys. It can travel through
 * Parcel or Java serialization, and equals, hashCode and toString all use the same three fields.
 */
package com.ralsavik.domainmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LinkedAccount implements Parcelable, Serializable {
    /**
     * The type of linked account
     */
    @SerializedName("type")
    String type;
    /**
     * The user id of linked account
     */
    @SerializedName("user_id")
    String userId;
    /**
     * The screen_name of linked account
     */
    @SerializedName("screen_name")
    String screenName;

    /**
     * Any argument may be null, since equals and hashCode both handle null fields.
     */
    public LinkedAccount(String type, String userId, String screenName) {
        this.type = type;
        this.userId = userId;
        this.screenName = screenName;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getScreenName() {
        return screenName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means only exact LinkedAccount instances can be equal.
        if (o == null || getClass() != o.getClass()) return false;

        LinkedAccount that = (LinkedAccount) o;

        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        return screenName != null ? screenName.equals(that.screenName) : that.screenName == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields in the same order as equals, with null counting as 0, so equal
        // accounts hash equally. For field hashes a, b and c the result is (31*a + b)*31 + c.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (screenName != null ? screenName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LinkedAccount{" +
                "type='" + type + '\'' +
                ", userId='" + userId + '\'' +
                ", screenName='" + screenName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads back type, userId and screenName in this order, so both
        // sides must change together.
        dest.writeString(this.type);
        dest.writeString(this.userId);
        dest.writeString(this.screenName);
    }

    protected LinkedAccount(Parcel in) {
        this.type = in.readString();
        this.userId = in.readString();
        this.screenName = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel; Java serialization does not go through
     * it.
     */
    public static final Creator<LinkedAccount> CREATOR = new Creator<LinkedAccount>() {
        @Override
        public LinkedAccount createFromParcel(Parcel source) {
            return new LinkedAccount(source);
        }

        @Override
        public LinkedAccount[] newArray(int size) {
            return new LinkedAccount[size];
        }
    };
}
