/*
 * Resolves the wss URI of a stream server for a user, either by parent user id or by livecode.
 * Each method makes one lookup through SolrezaChanApi with just one of target or livecode set. It
 * then maps the response through a mapper that decides which exception a missing server becomes.
 */
package com.ralsavik.streaming.solreza.domain

import android.net.Uri
import e.b.d.f.appinfo.ApplicationInfo
import com.ralsavik.apiv3.livemode.LiveModeApiClient
import com.ralsavik.domainmodule.model.Account
import com.ralsavik.streaming.solreza.api.SolrezaChanApi
import io.reactivex.Single
import okhttp3.CookieJar
import okhttp3.Interceptor

class SolrezaChanUriRepository(
    cookieJar: CookieJar,
    userAgentInterceptor: Interceptor,
    applicationInfo: ApplicationInfo,
    account: Account,
    liveModeApiClient: LiveModeApiClient
) {

    /**
     * Each repository builds one SolrezaChanApi, and so one OkHttp client, which both lookups
     * share.
     */
    private val api: SolrezaChanApi = SolrezaChanApi(
        cookieJar,
        userAgentInterceptor,
        applicationInfo,
        account,
        liveModeApiClient)

    /**
     * A response without a server becomes LiveNotSupportedSolrezaChanException; request errors
     * pass through unchanged.
     */
    fun getUriByParentUserId(userId: String, parentUserId: String): Single<Uri> = api.getStreamServer(userId, target = parentUserId)
        .flatMap(LiveNotSupportedUriMapper)

    /**
     * A response without a server becomes SolrezaChanServerUnavailableException; request errors
     * pass through unchanged.
     */
    fun getUriByLivecode(userId: String, livecode: String): Single<Uri> = api.getStreamServer(userId, livecode = livecode)
        .flatMap(ServerUnavailableUriMapper)
}
