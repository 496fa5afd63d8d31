/*
 * Picks the concrete response class from the JSON "type" field and deserializes into it. Unknown
 * types yield null.
 */
package com.ralsavik.TCLive.screencast.model.api

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

internal class ScreenCastTypeAdapter : JsonDeserializer<ScreenCastResponse?> {
    /**
     * A plain Gson without this adapter registered, so the inner fromJson call does not recurse
     * back into deserialize.
     */
    private val gson = Gson()

    override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): ScreenCastResponse? {
        val jsonObject = json.asJsonObject
        val typeName = jsonObject.get("type").asString
        val responseType = ResponseType.fromType(typeName)
        return if (responseType != null) {
            gson.fromJson<ScreenCastResponse>(json, responseType.typeToken().type)
        } else null
    }
}
