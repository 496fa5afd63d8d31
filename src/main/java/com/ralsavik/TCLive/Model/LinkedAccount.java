/*
 * Holds a linked account as a type string and a user id, set either by the two-argument
 * constructor or by Gson through the serialized names type and user_id. Equality and hashing both
 * use the two fields, and two null fields count as equal.
 */
package com.ralsavik.TCLive.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LinkedAccount implements Serializable
{
    public LinkedAccount()
    {
        super();
    }

    public LinkedAccount(String t, String u)
    {
        super();
        type = t;
        userId = u;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        LinkedAccount that = (LinkedAccount)o;

        // This comparison is null-safe: a null type matches only another null type, and the same
        // rule applies to userId below.
        if (type != null ? !type.equals(that.type) : that.type != null)
        {
            return false;
        }

        if (userId != null ? !userId.equals(that.userId) : that.userId != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        // Uses the usual multiply-by-31 combination, with a null field adding 0, so equal accounts
        // get equal hashes.
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }

    public String getType()
    {
        return type;
    }

    public String getUserId()
    {
        return userId;
    }

    @SerializedName("type")
    String type;

    @SerializedName("user_id")
    String userId;
}
