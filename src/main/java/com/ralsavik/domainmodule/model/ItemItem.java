/*
 * Describes one gift with its metadata, its sub-item groups, its send history and an optional
 * campaign, filled by Gson from the annotated keys. It travels through Parcel by writing fields in
 * a fixed order and nesting ItemSubItemGroup, HistoryUser and ItemCampaign, each of which
 * serializes itself the same way. ItemType maps the string type to an enum, falling back to LIKE.
 */
package com.ralsavik.domainmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ItemItem implements Parcelable {
    /**
     * ギフトID
     */
    @SerializedName("id")
    String itemId;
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
     * ギフトの説明
     */
    @SerializedName("description")
    String description;
    /**
     * ギフトの金額
     */
    @SerializedName("point")
    int point;
    /**
     * ギフトの種類
     * <ul>
     * <li>{@link ItemType#LIKE}</li>
     * <li>{@link ItemType#STAMP}</li>
     * <li>{@link ItemType#FRAME}</li>
     * <li>{@link ItemType#CONTINUE}</li>
     * <li>{@link ItemType#PRIZE}</li>
     * <li>{@link ItemType#GAME}</li>
     * <li>{@link ItemType#EVENT}</li>
     * </ul>
     */
    @SerializedName("type")
    String type;
    /**
     * ギフトのパワー
     */
    @SerializedName("power")
    int power;
    /**
     * サブアイテムのグループ
     * ItemSubItemGroup配列
     */
    @SerializedName("sub_items")
    List<ItemSubItemGroup> subItems;
    /**
     * ギフトの有効期限
     */
    @SerializedName("expire")
    long expire;
    /**
     * ギフトを送った数
     */
    @SerializedName("sent_count")
    int sentCount;
    /**
     *  匿名送信可能かどうか. trueは可能
     */
    @SerializedName("anonymousable")
    boolean anonymousable;
    /**
     * コメント可能かどうか. trueは可能
     */
    @SerializedName("commentable")
    boolean commentable;
    /**
     * ギフトの履歴
     * HistoryUser配列
     */
    @SerializedName("history")
    List<HistoryUser> history;
    /**
     * キャンペーン情報
     */
    @SerializedName("campaign")
    ItemCampaign campaign;
    /**
     * リンク
     */
    @SerializedName("link")
    String link;
    /**
     * 有料ギフトか無料ギフトか
     */
    @SerializedName("is_paid_gift")
    boolean isPaidGift;

    /**
     * Reads fields in the order writeToParcel writes them; any mismatch misreads everything after
     * it.
     */
    protected ItemItem(Parcel in) {
        itemId = in.readString();
        name = in.readString();
        image = in.readString();
        description = in.readString();
        point = in.readInt();
        type = in.readString();
        power = in.readInt();
        // A leading byte tells a null list (0x00) from a present one (0x01), so a null list comes
        // back as null rather than as an empty list. The class loader lets readList rebuild
        // ItemSubItemGroup elements.
        if (in.readByte() == 0x01) {
            subItems = new ArrayList<ItemSubItemGroup>();
            in.readList(subItems, ItemSubItemGroup.class.getClassLoader());
        } else {
            subItems = null;
        }
        expire = in.readLong();
        sentCount = in.readInt();
        // Booleans travel as single bytes, and any non-zero byte reads as true.
        anonymousable = in.readByte() != 0x00;
        commentable = in.readByte() != 0x00;
        if (in.readByte() == 0x01) {
            history = new ArrayList<HistoryUser>();
            in.readList(history, HistoryUser.class.getClassLoader());
        } else {
            history = null;
        }
        // No presence flag is needed here, because writeValue records a null campaign itself.
        campaign = (ItemCampaign) in.readValue(ItemCampaign.class.getClassLoader());
        link = in.readString();
        isPaidGift = in.readByte() != 0x00;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(description);
        dest.writeInt(point);
        dest.writeString(type);
        dest.writeInt(power);
        // Writes 0x00 for a null list, or 0x01 followed by the list, which matches the flag the
        // constructor checks.
        if (subItems == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(subItems);
        }
        dest.writeLong(expire);
        dest.writeInt(sentCount);
        dest.writeByte((byte) (anonymousable ? 0x01 : 0x00));
        dest.writeByte((byte) (commentable ? 0x01 : 0x00));
        if (history == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(history);
        }
        // writeValue stores a Parcelable together with its class name, so readValue can rebuild
        // either an ItemCampaign or null.
        dest.writeValue(campaign);
        dest.writeString(link);
        dest.writeByte((byte) (isPaidGift ? 0x01 : 0x00));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemItem> CREATOR = new Creator<ItemItem>() {
        @Override
        public ItemItem createFromParcel(Parcel in) {
            return new ItemItem(in);
        }

        @Override
        public ItemItem[] newArray(int size) {
            return new ItemItem[size];
        }
    };

    /**
     * Each constant keeps its lowercase wire string in value; fromValue does the reverse mapping.
     */
    public enum ItemType {
        LIKE("like"),
        STAMP("stamp"),
        FRAME("frame"),
        CONTINUE("continue"),
        PRIZE("prize"),
        GAME("game"),
        EVENT("event");

        ItemType(String value) {
            this.value = value;
        }

        private final String value;

        /**
         * Unknown strings map to LIKE: "banner" gives LIKE, while "frame" gives FRAME. A null
         * argument makes the String switch throw NullPointerException, so callers must pass a
         * non-null type.
         */
        public static ItemType fromValue(String value) {
            switch (value) {
                case "stamp":
                    return STAMP;
                case "frame":
                    return FRAME;
                case "continue":
                    return CONTINUE;
                case "prize":
                    return PRIZE;
                case "game":
                    return GAME;
                case "event":
                    return EVENT;
                case "like":
                default:
                    return LIKE;
            }
        }
    }
}
