/*
 * Builds one OkHttp client from the given interceptor and cookie jar, backs a SolrezaChanClient
 * with it, and forwards stream-server lookups to that client. getStreamServer adds the language
 * and application id from ApplicationInfo, so callers give only the user id and an optional
 * livecode or target.
 */
package com.ralsavik.streaming.solreza.api

import e.b.d.f.appinfo.ApplicationInfo
import com.ralsavik.apiv3.livemode.LiveModeApiClient
import com.ralsavik.domainmodule.model.Account
import com.ralsavik.streaming.solreza.api.response.SolrezaChanStreamServerResponse
import io.reactivex.Single
import okhttp3.CookieJar
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class SolrezaChanApi(
    cookieJar: CookieJar,
    interceptor: Interceptor,
    private val applicationInfo: ApplicationInfo,
    account: Account,
    liveModeApiClient: LiveModeApiClient
) {

    private val client: SolrezaChanClient

    init {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .cookieJar(cookieJar)
            .build()
        client = SolrezaChanClient(okHttpClient)
        // The provider is created but not kept
        SolrezaGsonProvider(okHttpClient, applicationInfo)
    }

    /**
     * Both optional values default to null, and the repository sets exactly one of them per call.
     */
    fun getStreamServer(
        userId: String,
        livecode: String? = null,
        target: String? = null
    ): Single<SolrezaChanStreamServerResponse> {
        return client.getStreamServer(
            userId,
            applicationInfo.language,
            applicationInfo.applicationId,
            livecode,
            target
        )
    }
}
