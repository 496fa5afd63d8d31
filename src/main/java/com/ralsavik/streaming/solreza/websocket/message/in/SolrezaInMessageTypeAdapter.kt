/*
 * Deserializes an incoming JSON envelope by reading its type string and mapping it to a
 * SolrezaInMessageType. It then parses the whole object with that constant's parameterized token,
 * and unknown types produce null.
 */
package com.ralsavik.streaming.solreza.websocket.message.`in`

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.ralsavik.streaming.solreza.websocket.protocol.SolrezaMessage
import java.lang.reflect.Type

class SolrezaInMessageTypeAdapter
  : JsonDeserializer<SolrezaMessage<*>> {

  // A separate plain Gson, not the context, so deserializing SolrezaMessage never re-enters this
  // adapter.
  private val gson = Gson()

  override fun deserialize(
    json: JsonElement,
    type: Type?,
    context: JsonDeserializationContext?
  ): SolrezaMessage<*>? {
    // The input must be a JSON object with a string "type"; a missing key leaves typeElement null,
    // so asString then throws.
    val typeElement = json.asJsonObject["type"]
    val t = typeElement.asString
    val msgType = SolrezaInMessageType.fromType(t)

    return msgType
      ?.let { type ->
        gson.fromJson<SolrezaMessage<*>?>(json, type.typeToken().type)
      }
  }
}
