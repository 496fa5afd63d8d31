/*
 * Describes an incoming item message whose fields Gson fills from the JSON keys named in each
 * annotation. A property can be renamed without changing the wire format, but changing an
 * annotation string breaks matching with senders.
 */
package com.ralsavik.streaming.html5.websocket.message.`in`

import com.google.gson.annotations.SerializedName

data class Html5NewItem(
        @SerializedName("id") val id: String,
        @SerializedName("image") val image: String,
        @SerializedName("message") val message: String,
        @SerializedName("userImage") val userImage: String,
        @SerializedName("userScreenName") val userScreenName: String,
        @SerializedName("itemId") val itemId: String,
        @SerializedName("itemType") val itemType: String,
        @SerializedName("itemPower") val itemPower: Int,
        @SerializedName("command") val command: String,
        @SerializedName("userId") val userId: String,
        @SerializedName("userSocialId") val userSocialId: String,
        @SerializedName("userName") val userName: String,
        @SerializedName("itemName") val itemName: String,
        @SerializedName("minDuration") val minDuration: Int,
        @SerializedName("showItem") val showItem: Int
)
