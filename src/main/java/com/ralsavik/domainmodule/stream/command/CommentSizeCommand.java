/*
 * Stream command that Gson fills from JSON, holding a count under "num", an id under "id" and a
 * value under "d". It adds these fields to the inherited type, and equality covers all four.
 */
package com.ralsavik.domainmodule.stream.command;

import com.google.gson.annotations.SerializedName;

public class CommentSizeCommand extends StreamCommand {
    @SerializedName("num")
    int num;
    @SerializedName("id")
    String id;
    @SerializedName("d")
    String deviceId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base class compares the type field and class first, so two commands with equal num,
        // id and deviceId still differ if their "t" values differ.
        if (!super.equals(o)) return false;

        CommentSizeCommand that = (CommentSizeCommand) o;

        if (num != that.num) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return deviceId != null ? deviceId.equals(that.deviceId) : that.deviceId == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds in the same fields as equals in the same order, starting from the base hash, so
        // equal commands always hash alike.
        result = 31 * result + num;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "StreamCommandCommentSize{" +
                "num=" + num +
                ", id='" + id + '\'' +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
