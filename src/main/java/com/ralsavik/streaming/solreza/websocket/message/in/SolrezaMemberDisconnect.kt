/*
 * Gson-mapped notice carrying a member's "userid" and an integer "code".
 */
package com.ralsavik.streaming.solreza.websocket.message.`in`

import com.google.gson.annotations.SerializedName

data class SolrezaMemberDisconnect(
    @SerializedName("userid") val userId: String,
    @SerializedName("code") val code: Int,
)
