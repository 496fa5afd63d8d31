/*
 * Holds one comment as Gson maps it from the annotated JSON keys, and passes it between Android
 * components through Parcel. writeToParcel and the Parcel constructor must agree on field order,
 * because Parcel stores values by position with no names. equals and hashCode cover all ten fields
 * and treat two nulls as equal.
 */
package com.ralsavik.domainmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CommentModel implements Parcelable {
    /**
     * コメントID
     */
    @SerializedName("commentid")
    private String commentId;
    /**
     * toserid
     */
    @SerializedName("toserid")
    private String toserId;
    /**
     * コメントしたユーザID
     */
    @SerializedName("userid")
    private String userId;
    /**
     * コメントの内容
     */
    @SerializedName("message")
    private String message;
    /**
     * 投稿された日時
     */
    @SerializedName("created")
    private Long created;
    /**
     * サムネイル
     */
    @SerializedName("thumbnail")
    private String thumbnail;
    /**
     * スペシャル画像
     */
    @SerializedName("specialimage")
    private String specialImage;
    /**
     * プレミアグレード
     */
    @SerializedName("premiergrade")
    private Integer premierGrade;
    /**
     * プレミアグレードの画像
     */
    @SerializedName("premiergradeimage")
    private String premierGradeImage;
    /**
     * ユーザ情報
     */
    @SerializedName("user")
    private UserInfo user;

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Reading one out of place
     * would hand each later value to the wrong field.
     */
    protected CommentModel(Parcel in) {
        this.commentId = in.readString();
        this.toserId = in.readString();
        this.userId = in.readString();
        this.message = in.readString();
        this.thumbnail = in.readString();
        this.specialImage = in.readString();
        this.premierGradeImage = in.readString();
    }

    /**
     * Required by Parcelable. Android calls createFromParcel to rebuild an instance and newArray
     * to allocate typed arrays.
     */
    public static final Creator<CommentModel> CREATOR = new Creator<CommentModel>() {
        @Override
        public CommentModel createFromParcel(Parcel in) {
            return new CommentModel(in);
        }

        @Override
        public CommentModel[] newArray(int size) {
            return new CommentModel[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a
        // CommentModel.
        if (o == null || getClass() != o.getClass()) return false;

        CommentModel that = (CommentModel) o;

        // Each field check compares with equals when this side is non-null, and otherwise requires
        // the other side to be null as well.
        if (commentId != null ? !commentId.equals(that.commentId) : that.commentId != null)
            return false;
        if (toserId != null ? !toserId.equals(that.toserId) : that.toserId != null) return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        if (created != null ? !created.equals(that.created) : that.created != null) return false;
        if (thumbnail != null ? !thumbnail.equals(that.thumbnail) : that.thumbnail != null)
            return false;
        if (specialImage != null ? !specialImage.equals(that.specialImage) : that.specialImage != null)
            return false;
        if (premierGrade != null ? !premierGrade.equals(that.premierGrade) : that.premierGrade != null)
            return false;
        if (premierGradeImage != null ? !premierGradeImage.equals(that.premierGradeImage) : that.premierGradeImage != null)
            return false;
        return user != null ? user.equals(that.user) : that.user == null;
    }

    @Override
    public int hashCode() {
        // Combines field hashes with the factor 31 in the same field order as equals, using 0 for
        // null, so equal objects get equal hashes. For two fields hashing to 5 and 7 the result
        // would be 31*5+7 = 162.
        int result = commentId != null ? commentId.hashCode() : 0;
        result = 31 * result + (toserId != null ? toserId.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (created != null ? created.hashCode() : 0);
        result = 31 * result + (thumbnail != null ? thumbnail.hashCode() : 0);
        result = 31 * result + (specialImage != null ? specialImage.hashCode() : 0);
        result = 31 * result + (premierGrade != null ? premierGrade.hashCode() : 0);
        result = 31 * result + (premierGradeImage != null ? premierGradeImage.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists every field. The user part relies on UserInfo's own toString.
        return "CommentModel{" +
                "commentid='" + commentId + '\'' +
                ", toserId='" + toserId + '\'' +
                ", userId='" + userId + '\'' +
                ", message='" + message + '\'' +
                ", created=" + created +
                ", thumbnail='" + thumbnail + '\'' +
                ", specialImage='" + specialImage + '\'' +
                ", premierGrade=" + premierGrade +
                ", premierGradeImage='" + premierGradeImage + '\'' +
                ", userModel=" + user +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that the Parcel constructor reads back. Inserting or
        // reordering a write shifts every later read.
        dest.writeString(this.commentId);
        dest.writeString(this.toserId);
        dest.writeString(this.userId);
        dest.writeString(this.message);
        dest.writeString(this.thumbnail);
        dest.writeString(this.specialImage);
        dest.writeString(this.premierGradeImage);
    }
}
