/*
 * Ties each collabo* wire name to a TypeToken; the deserializer adapter resolves the name with
 * fromType and hands the token's runtime Type to its Gson. That Type supplies the type argument
 * Gson uses for the envelope's generic parameter. Every constant builds the same parameterized
 * shape and differs only in its wire string and type argument. Adding a message kind therefore
 * means adding one constant with both values and a payload class.
 */
package com.ralsavik.streaming.solreza.websocket.message.`in`

import com.google.gson.reflect.TypeToken
import com.ralsavik.streaming.solreza.websocket.protocol.SolrezaMessage

/**
 * Maps the JSON "type" string to its payload class. Each token wraps that class in SolrezaMessage,
 * so Gson builds the generic body.
 */
enum class SolrezaInMessageType(val type: String) {
  AcceptRequest("collaborequest") {
    override fun typeToken(): TypeToken<*> {
      return TypeToken.getParameterized(SolrezaMessage::class.java, SolrezaAcceptRequest::class.java)
    }
  },

  NewMemberJoin("collabojoin") {
    override fun typeToken(): TypeToken<*> {
      return TypeToken.getParameterized(SolrezaMessage::class.java, SolrezaNewMemberJoin::class.java)
    }
  },

  AcceptRequestDecline("collabodecline") {
    override fun typeToken(): TypeToken<*> = TypeToken.getParameterized(SolrezaMessage::class.java, SolrezaAcceptRequestDecline::class.java)
  },

  Error("collabostatus") {
    override fun typeToken(): TypeToken<*> = TypeToken.getParameterized(SolrezaMessage::class.java, SolrezaError::class.java)
  },

  Start("collabostart") {
    override fun typeToken(): TypeToken<*> = TypeToken.getParameterized(SolrezaMessage::class.java, SolrezaStart::class.java)
  },

  Resume("collaboresume") {
    override fun typeToken(): TypeToken<*> = TypeToken.getParameterized(SolrezaMessage::class.java, SolrezaResume::class.java)
  },

  MemberDisconnect("collabodisconnect") {
    override fun typeToken(): TypeToken<*> = TypeToken.getParameterized(SolrezaMessage::class.java, SolrezaMemberDisconnect::class.java)
  },

  MemberVideoStart("collabovideostart") {
    override fun typeToken(): TypeToken<*> = TypeToken.getParameterized(SolrezaMessage::class.java, SolrezaMemberVideoStart::class.java)
  },

  IOBound("collaboiobound") {
    override fun typeToken(): TypeToken<*> = TypeToken.getParameterized(SolrezaMessage::class.java, SolrezaIOBound::class.java)
  },

  Close("collaboclose") {
    override fun typeToken(): TypeToken<*> = TypeToken.getParameterized(SolrezaMessage::class.java, SolrezaClose::class.java)
  };

  abstract fun typeToken(): TypeToken<*>

  companion object {
    // This is a case-sensitive match on the exact wire string, so an unknown or differently cased
    // type such as "CollaboStart" yields null, which the adapter turns into a null message. Wire
    // strings must stay distinct because find returns the first match.
    fun fromType(type: String): SolrezaInMessageType? {
      return values().find { t ->
        t.type == type
      }
    }
  }
}
