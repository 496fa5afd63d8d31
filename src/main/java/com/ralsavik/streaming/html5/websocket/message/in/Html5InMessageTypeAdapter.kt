/*
 * Gson deserializer for incoming Html5Message values. It reads the JSON "type" field, looks it up
 * with Html5InMessageType.fromType and lets Gson parse the whole object using that constant's
 * parameterized token.
 */
package com.ralsavik.streaming.html5.websocket.message.`in`

import java.lang.reflect.Type

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.ralsavik.streaming.html5.websocket.message.Html5Message

class Html5InMessageTypeAdapter : JsonDeserializer<Html5Message<*>> {
    /**
     * A separate Gson without this adapter, so parsing with the concrete token does not recurse
     * back here.
     */
    private val gson = Gson()

    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Html5Message<*>? {
        val root = json.asJsonObject
        val type = root.get("type").asString

        // An unknown type gives null instead of an exception. A missing "type" field still throws
        // on the line above.
        return Html5InMessageType.fromType(type)?.let {
            gson.fromJson<Html5Message<*>>(json, it.typeToken().type)
        }
    }
}
