/*
 * Holds a user's profile, gift settings and point balances as mapped by Gson, and carries all of
 * them through Parcel. The Parcel constructor and writeToParcel walk the fields in one shared
 * order, with booleans as single bytes and the tag list behind a presence byte. Only a few string
 * fields and the gift flag have getters.
 */
package com.ralsavik.domainmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserAccount implements Parcelable {
    /**
     * ユーザーID
     */
    @SerializedName("userid")
    String userId;
    /**
     * ソーシャルID
     */
    @SerializedName("socialid")
    String socialId;
    /**
     * スクリーンネーム
     */
    @SerializedName("screenname")
    String screenName;
    /**
     * ユーザーの名前
     */
    @SerializedName("name")
    String name;
    /**
     * ユーザーの自己紹介
     */
    @SerializedName("desc")
    String desc;
    /**
     * ユーザーのプロフィール画像
     */
    @SerializedName("image")
    String image;
    /**
     * ユーザーのレベル
     */
    @SerializedName("level")
    int level;
    /**
     * 鍵垢
     */
    @SerializedName("protected")
    boolean isProtected;
    /**
     * 公式アカウントかどうか
     */
    @SerializedName("isofficial")
    boolean isOfficial;
    /**
     * Has no SerializedName, so Gson maps it by its own field name, "timestamp".
     */
    long timestamp;
    /**
     * タグ
     */
    @SerializedName("tags")
    List<String> tags;

    /**
     * ギフトを許可しているかどうか	true/false
     */
    @SerializedName("isgiftenabled")
    boolean isGiftEnabled;
    /**
     * ユーザーがギフト取れるかどうか true/false
     */
    @SerializedName("acceptgift")
    boolean acceptGift;

    /**
     * コンティニューコインの数
     */
    @SerializedName("continuecoincount")
    int continueCoinCount;
    /**
     * ユーザーの星評価
     */
    @SerializedName("stargrade")
    int starGrade;
    /**
     * ユーザーの所有MP
     */
    @SerializedName("mp")
    int mp;
    /**
     * ユーザーのサポーター数
     */
    @SerializedName("totalbackerscount")
    int totalBackersCount;
    /**
     * ユーザーのソーシャルアイコン
     */
    @SerializedName("socialicon")
    String socialIcon;
    /**
     * お知らせの合計
     */
    @SerializedName("notificationcount")
    int notificationCount;
    /**
     * 性別
     */
    @SerializedName("gender")
    String gender;
    /**
     * E-Mail
     */
    @SerializedName("email")
    String email;
    /**
     * The number of point
     */
    @SerializedName("point")
    int point;
    /**
     * 無料ポイントがもらえるまでの時間
     */
    @SerializedName("time_to_add_free_point")
    int timeToAddFreePoint;
    /**
     * 有料ポイントと無料ポイントの合計
     */
    @SerializedName("total_of_paid_and_free")
    int totalOfPaidAndFree;
    /**
     * 有料ポイントの数
     */
    @SerializedName("paid_point")
    int paidPoint;
    /**
     * 自動課金可能な額
     */
    @SerializedName("auto_chargeable_amount")
    int autoChargeableAmount;

    /**
     * Reads in the exact order writeToParcel writes; a shift anywhere misreads every later value.
     * paidPoint and autoChargeableAmount are read last, after totalOfPaidAndFree.
     */
    protected UserAccount(Parcel in) {
        userId = in.readString();
        socialId = in.readString();
        screenName = in.readString();
        name = in.readString();
        desc = in.readString();
        image = in.readString();
        level = in.readInt();
        // Booleans come back true for any non-zero byte, matching the 0x01 and 0x00 that
        // writeToParcel writes.
        isProtected = in.readByte() != 0x00;
        isOfficial = in.readByte() != 0x00;
        // Read as a long to match writeLong. Reading an int here would shift every field after it.
        timestamp = in.readLong();
        // 0x01 means a list follows, while 0x00 restores a null list rather than an empty one.
        if (in.readByte() == 0x01) {
            tags = new ArrayList<>();
            // String's class loader is enough because the elements are plain strings.
            in.readList(tags, String.class.getClassLoader());
        } else {
            tags = null;
        }
        // isGiftEnabled and acceptGift are separate flags, each one byte in the stream, in this
        // order.
        isGiftEnabled = in.readByte() != 0x00;
        acceptGift = in.readByte() != 0x00;
        continueCoinCount = in.readInt();
        starGrade = in.readInt();
        mp = in.readInt();
        totalBackersCount = in.readInt();
        socialIcon = in.readString();
        notificationCount = in.readInt();
        gender = in.readString();
        email = in.readString();
        point = in.readInt();
        timeToAddFreePoint = in.readInt();
        totalOfPaidAndFree = in.readInt();
        paidPoint = in.readInt();
        autoChargeableAmount = in.readInt();
    }

    /**
     * Android calls createFromParcel with a Parcel positioned at the data that writeToParcel
     * wrote; newArray only allocates.
     */
    public static final Creator<UserAccount> CREATOR = new Creator<UserAccount>() {
        @Override
        public UserAccount createFromParcel(Parcel in) {
            return new UserAccount(in);
        }

        @Override
        public UserAccount[] newArray(int size) {
            return new UserAccount[size];
        }
    };

    public String getDesc() {
        return desc;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getSocialIcon() {
        return socialIcon;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isGiftEnabled() {
        return isGiftEnabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the constructor, so any new field needs a write here and a read at the same
        // position there.
        dest.writeString(userId);
        dest.writeString(socialId);
        dest.writeString(screenName);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(image);
        dest.writeInt(level);
        dest.writeByte((byte) (isProtected ? 0x01 : 0x00));
        dest.writeByte((byte) (isOfficial ? 0x01 : 0x00));
        dest.writeLong(timestamp);
        // Writes 0x00 for null tags, or 0x01 and then the list; the constructor checks this flag
        // before reading any list.
        if (tags == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(tags);
        }
        dest.writeByte((byte) (isGiftEnabled ? 0x01 : 0x00));
        dest.writeByte((byte) (acceptGift ? 0x01 : 0x00));
        dest.writeInt(continueCoinCount);
        dest.writeInt(starGrade);
        dest.writeInt(mp);
        dest.writeInt(totalBackersCount);
        dest.writeString(socialIcon);
        dest.writeInt(notificationCount);
        dest.writeString(gender);
        dest.writeString(email);
        dest.writeInt(point);
        dest.writeInt(timeToAddFreePoint);
        dest.writeInt(totalOfPaidAndFree);
        dest.writeInt(paidPoint);
        dest.writeInt(autoChargeableAmount);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }
}
