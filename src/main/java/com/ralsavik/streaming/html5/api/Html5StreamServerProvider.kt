/*
 * Resolves the WebSocket address for a stream. It asks StreamServerClient for the server-host
 * JSON, parses it with Gson, takes webm.host and builds a wss URI from that host plus query
 * parameters drawn from the stream type and the caller's arguments. The whole chain is one lazy
 * Single, so no request is made until something subscribes, and each subscription fetches the host
 * again.
 */
package com.ralsavik.streaming.html5.api

import android.net.Uri
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.functions.Function
import okhttp3.Response

class Html5StreamServerProvider(
        private val streamType: StreamType
) {

    private val streamServerClient = StreamServerClient()

    private fun getServerHost(): Single<String> {
        return streamServerClient.fetchServerHost()
                .map(ServerHostParser)
                .map(WebmHostExtractor)
    }

    fun getWebSocketUri(
            groupId: Long?,
            pass: String?,
            audioOnly: Boolean,
            isSuper: Boolean
    ): Single<Uri> {
        // Query parameters keep insertion order, and each optional one is added only when its
        // value is non-null, while rebound=1 is always sent. For example, Screen with groupId 42,
        // pass null, audioOnly true and isSuper false gives path ws.app/reader/raw/audio with
        // query app=screen&group=42&rebound=1.
        val webSocketUrl: (String) -> Uri = { host ->
            val query: MutableMap<String, String> = mutableMapOf()
            streamType.value?.let { query["app"] = it }
            groupId?.let { query["group"] = it.toString() }
            pass?.let { query["p"] = it }
            query["rebound"] = "1"
            if (isSuper) {
                query["super"] = "1"
            }

            Uri.Builder()
                    .scheme("wss")
                    .authority(host)
                    .path("ws.app/reader/raw${if (audioOnly) "/audio" else ""}")
                    .apply {
                        query.forEach {
                            appendQueryParameter(it.key, it.value)
                        }
                    }
                    .build()
        }
        return getServerHost()
                .map(UriMapper(webSocketUrl))
    }

    /**
     * Adapts the Kotlin lambda to RxJava's Function interface so it can be passed to map.
     */
    private class UriMapper(
            private val mapper: (String) -> Uri
    ) : Function<String, Uri> {
        override fun apply(host: String): Uri {
            return mapper(host)
        }
    }

    private object ServerHostParser : Function<Response, GetWebSocketServerHostResponse> {
        override fun apply(t: Response): GetWebSocketServerHostResponse {
            // use closes the response even when parsing throws; a null body or malformed JSON
            // throws here, and the Single delivers that as an error.
            return t.use { Gson().fromJson(it.body()!!.charStream(), GetWebSocketServerHostResponse::class.java) }
        }
    }

    private object WebmHostExtractor : Function<GetWebSocketServerHostResponse, String> {
        override fun apply(t: GetWebSocketServerHostResponse): String {
            return t.webm.host
        }
    }

}
