/*
 * Performs the HTTP GET that returns the server-host JSON by wrapping OkHttp's asynchronous call
 * in a Single. The request is enqueued only when the Single is subscribed, and the raw Response is
 * handed over unclosed, so the subscriber must close it.
 */
package com.ralsavik.streaming.html5.api

import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class StreamServerClient {

    private val okHttpClient = OkHttpClient()

    // ウェブソケットで接続するサーバーのホスト名を取得
    fun fetchServerHost(): Single<Response> {
        val request = Request.Builder()
                .url("https://stream-host.example/streamserver.php?mode=webmreader")
                .build()

        return Single.create<Response> {
            val call = okHttpClient.newCall(request)
            call.enqueue(ResponseCallback(it))
        }
    }

    private class ResponseCallback(
            private val emitter: SingleEmitter<Response>
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            emitter.onError(e)
        }

        override fun onResponse(call: Call, response: Response) {
            // If the subscriber has already disposed, nobody will read the response, so it is
            // closed here to release the connection; otherwise ownership passes to the subscriber.
            if (emitter.isDisposed) response.close() else emitter.onSuccess(response)
        }
    }

}
