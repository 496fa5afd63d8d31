/*
 * Sends app event records as JSON POST requests through one OkHttp client that is built lazily.
 * setBaseApplication must run before the first logEvent call, because building the client and
 * loading cookies both read the lateinit baseApplication, and reading it early throws. Each
 * request takes its cookies from the current user session, and each response is discarded.
 */
package com.ralsavik.TCLive

import android.annotation.SuppressLint
import app.network.interceptor.UserAgentInterceptor
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
object LoggingApi {
    private lateinit var baseApplication: BaseApplication

    /**
     * The client is built on first use, so the application set by setBaseApplication is in place
     * by then.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .addInterceptor(UserAgentInterceptor(baseApplication.applicationContext))
                .cookieJar(object : CookieJar {
                    override fun saveFromResponse(url: HttpUrl, cookies: MutableList<Cookie>) { /* no-op */ }

                    // Cookies are rebuilt from the session on every request, so a login or logout
                    // takes effect without rebuilding the client. Cookies that the server sets are
                    // dropped.
                    override fun loadForRequest(url: HttpUrl): MutableList<Cookie> {
                        val userData = baseApplication.userSession
                        return userData.buildCookies()
                    }
                })
                .build()
    }

    fun setBaseApplication(baseApplication: BaseApplication) {
        this.baseApplication = baseApplication
    }

    fun logEvent(type: String?, movieId: Long?, eventId: String?, detail: String?) {
        val json = MediaType.parse("application/json; charset=utf-8")
        // A null type becomes "info" and a null movieId is sent as the string "-1". Each text
        // value is escaped, so a detail of a"b is written as a\"b and the JSON stays valid.
        val requestBody = """
                    {
                        "app": "TCLiveAndroid",
                        "type": "${escapeJson(type ?: "info")}",
                        "movieId": "${movieId ?: -1}",
                        "eventId": "${escapeJson(eventId ?: "")}",
                        "detail": "${escapeJson(detail ?: "")}"
                    }
                """.trimIndent()
        val body = RequestBody.create(json, requestBody)
        val request = Request.Builder()
                .post(body)
                .url("https://streaming.example/app_event_log.php")
                .build()
        // The call is asynchronous and fire-and-forget, and nobody waits for the outcome.
        client.newCall(request).enqueue(EmptyCallback())
    }

    // Escapes a value for use inside a JSON string literal.
    private fun escapeJson(value: String): String {
        val quoted = JSONObject.quote(value)
        // JSONObject.quote wraps its result in double quotes, and this strips them so the
        // template's own quotes surround the value.
        return quoted.substring(1, quoted.length - 1)
    }

    /**
     * Failures are ignored. Each response is closed so that its connection is released.
     */
    private class EmptyCallback : Callback {
        override fun onFailure(call: Call, e: IOException) = Unit
        override fun onResponse(call: Call, response: Response) = response.close()
    }
}
