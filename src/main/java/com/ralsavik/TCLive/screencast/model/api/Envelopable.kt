/*
 * Lets a payload wrap itself in a type-tagged Envelope for sending as JSON.
 */
package com.ralsavik.TCLive.screencast.model.api

interface Envelopable<T> {

    fun toEnvelope(): Envelope<T>

}
