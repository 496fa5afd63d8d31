/*
 * Gson-mapped message pairing a member's "userid" with an integer "srcid".
 */
package com.ralsavik.streaming.solreza.websocket.message.`in`

import com.google.gson.annotations.SerializedName

data class SolrezaMemberVideoStart(
    @SerializedName("userid") val userId: String,
    @SerializedName("srcid") val srcId: Int,
)
