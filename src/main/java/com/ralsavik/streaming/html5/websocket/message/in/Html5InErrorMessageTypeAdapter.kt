/*
 * Gson deserializer that turns a JSON object into Html5ErrorMessage only when its "type" field is
 * "status", and returns null for any other type.
 */
package com.ralsavik.streaming.html5.websocket.message.`in`

import java.lang.reflect.Type

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.ralsavik.streaming.html5.websocket.message.Html5ErrorMessage

class Html5InErrorMessageTypeAdapter : JsonDeserializer<Html5ErrorMessage> {
    /**
     * A plain Gson without this adapter, so the inner fromJson maps fields directly and does not
     * call back into deserialize.
     */
    private val gson = Gson()

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Html5ErrorMessage? {
        val root = json.asJsonObject
        // Fails if the element is not an object or the object has no "type" field.
        val type = root.get("type").asString

        return if (type == "status")
            gson.fromJson(json, Html5ErrorMessage::class.java)
        else
            null
    }
}
