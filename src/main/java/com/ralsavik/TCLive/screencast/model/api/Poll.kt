/*
 * A poll text payload that wraps itself in an Envelope tagged "poll" for sending as JSON.
 */
package com.ralsavik.TCLive.screencast.model.api

import com.google.gson.annotations.SerializedName

class Poll(
        @SerializedName("text")
        val text: String
): Envelopable<Poll> {

    override fun toEnvelope(): Envelope<Poll> =
            Envelope("poll", this)

}
