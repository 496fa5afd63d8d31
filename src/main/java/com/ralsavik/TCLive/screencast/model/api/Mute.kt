/*
 * A field-less payload whose envelope is tagged "mute", so its data serializes as an empty object.
 */
package com.ralsavik.TCLive.screencast.model.api

class Mute: Envelopable<Mute> {

    override fun toEnvelope(): Envelope<Mute> =
        Envelope("mute", this)

}
