/*
 * A subtitle text payload whose envelope is tagged "subtitle", a tag that differs from the class
 * name.
 */
package com.ralsavik.TCLive.screencast.model.api

import com.google.gson.annotations.SerializedName

data class Telop(
        @SerializedName("text")
        val text: String
): Envelopable<Telop> {

    override fun toEnvelope(): Envelope<Telop> =
            Envelope("subtitle", this)

}
