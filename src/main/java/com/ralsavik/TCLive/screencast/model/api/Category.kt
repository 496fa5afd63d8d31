/*
 * Wraps a category id for sending inside an envelope named "category".
 */
package com.ralsavik.TCLive.screencast.model.api

import com.google.gson.annotations.SerializedName

internal data class Category(@SerializedName("categoryId") val categoryId: String) : Envelopable<Category> {
    override fun toEnvelope(): Envelope<Category> {
        return Envelope("category", this)
    }
}
