/*
 * Gson-mapped pair of bit rates read from the JSON keys "in" and "out".
 */
package com.ralsavik.streaming.solreza.websocket.message.`in`

import com.google.gson.annotations.SerializedName

data class SolrezaIOBound(
    @SerializedName("in") val inputBitRate: SolrezaBitRate,
    @SerializedName("out") val outputBitRate: SolrezaBitRate,
)
