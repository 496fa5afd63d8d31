package com.ralsavik.streaming.solreza.websocket.message.`in`

import com.google.gson.annotations.SerializedName
import com.ralsavik.streaming.solreza.websocket.model.SolrezaMemberInfo

/**
 * Holds a single member under "member", while SolrezaStart holds a list.
 */
data class SolrezaNewMemberJoin(
    @SerializedName("member") val member: SolrezaMemberInfo
)
