/*
 * Gson target for an item event, describing who sent it, what the item is, its message and images,
 * and a minimum duration.
 */
package com.ralsavik.TCLive.screencast.model.api

import com.google.gson.annotations.SerializedName

/**
 * The sender fields are userId, userSocialId, userName, userScreenName and userImage, and the item
 * fields are itemId, itemType, itemName, itemPower and command. Only showImage is declared
 * nullable, so callers must handle a reply without it.
 */
data class ItemResponse (
    @SerializedName("id")
    val id: String,
    @SerializedName("image")
    val image: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("userImage")
    val userImage: String,
    @SerializedName("userScreenName")
    val userScreenName: String,
    @SerializedName("itemId")
    val itemId: String,
    @SerializedName("itemType")
    val itemType: String,
    @SerializedName("itemPower")
    val itemPower: Int,
    @SerializedName("command")
    val command: String,
    @SerializedName("userId")
    val userId: String,
    @SerializedName("userSocialId")
    val userSocialId: String,
    @SerializedName("userName")
    val userName: String,
    @SerializedName("itemName")
    val itemName: String,
    @SerializedName("minDuration")
    val minDuration: Int,
    @SerializedName("showImage")
    val showImage: String?
)
