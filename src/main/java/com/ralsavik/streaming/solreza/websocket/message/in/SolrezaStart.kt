/*
 * Gson-mapped start message; its "member" key holds a list, unlike the single-member join.
 */
package com.ralsavik.streaming.solreza.websocket.message.`in`

import com.google.gson.annotations.SerializedName
import com.ralsavik.streaming.solreza.websocket.model.SolrezaMemberInfo

data class SolrezaStart(
    @SerializedName("member") val members: List<SolrezaMemberInfo>
)
