/*
 * Maps the "type" string of an incoming socket message to the Gson type used to deserialize it.
 * Seven constants wrap their payload class in ScreenCastEventResponse, while Status maps straight
 * to ScreenCastErrorResponse.
 */
package com.ralsavik.TCLive.screencast.model.api

import com.google.gson.reflect.TypeToken

internal enum class ResponseType(val type: String) {
    Connected("connected") {
        // getParameterized builds the full generic type
        // ScreenCastEventResponse<ConnectedResponse>. This lets Gson see the concrete type
        // argument at runtime, which erasure would otherwise lose.
        override fun typeToken(): TypeToken<*> = TypeToken.getParameterized(ScreenCastEventResponse::class.java, ConnectedResponse::class.java)
    },
    Viewer("viewer") {
        override fun typeToken(): TypeToken<*> = TypeToken.getParameterized(ScreenCastEventResponse::class.java, ViewerResponse::class.java)
    },
    Item("item") {
        override fun typeToken(): TypeToken<*> = TypeToken.getParameterized(ScreenCastEventResponse::class.java, ItemResponse::class.java)
    },
    Message("message") {
        override fun typeToken(): TypeToken<*> = TypeToken.getParameterized(ScreenCastEventResponse::class.java, MessageResponse::class.java)
    },
    Comment("comment") {
        override fun typeToken(): TypeToken<*> = TypeToken.getParameterized(ScreenCastEventResponse::class.java, CommentResponse::class.java)
    },
    Continue("continue") {
        override fun typeToken(): TypeToken<*> = TypeToken.getParameterized(ScreenCastEventResponse::class.java, ContinueResponse::class.java)
    },
    Timeup("timeup") {
        override fun typeToken(): TypeToken<*> = TypeToken.getParameterized(ScreenCastEventResponse::class.java, TimeupResponse::class.java)
    },
    Status("status") {
        override fun typeToken(): TypeToken<*> = TypeToken.get(ScreenCastErrorResponse::class.java)
    };

    abstract fun typeToken(): TypeToken<*>

    companion object {
        // A linear search over the constants. Matching is exact and case-sensitive, and an unknown
        // string returns null.
        fun fromType(type: String): ResponseType? {
            return values().find { it.type == type }
        }
    }
}
