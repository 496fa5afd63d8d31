/*
 * A hashtag text payload that wraps itself in an Envelope tagged "hashtag", serializing as type
 * plus data.
 */
package com.ralsavik.TCLive.screencast.model.api

import com.google.gson.annotations.SerializedName

data class HashTag(
    @SerializedName("text")
    val text: String
): Envelopable<HashTag> {

    override fun toEnvelope(): Envelope<HashTag> =
            Envelope("hashtag", this)

}
