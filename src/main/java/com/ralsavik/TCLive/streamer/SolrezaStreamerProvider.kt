/*
 * Supplies the dependencies for fetching streaming URIs of the logged-in account from the
 * live-mode API. A repository is built lazily from a session-fed cookie jar, a user-agent
 * interceptor, client info, the current account and a Retrofit-backed API client. The two observe
 * methods ask it for a URI by user id or by the live code of a fresh stream config. The remaining
 * members read session values from the application on each access.
 */
package com.ralsavik.TCLive.streamer

import android.net.Uri
import com.google.gson.GsonBuilder
import com.ralsavik.TCLive.BaseApplication
import com.ralsavik.Utility.Stdlib
import com.ralsavik.apiv3.livemode.LiveModeApiClient
import com.ralsavik.domainmodule.infra.live.LiveMode
import com.ralsavik.domainmodule.model.Account
import com.ralsavik.streaming.solreza.domain.SolrezaChanUriRepository
import app.network.api.AccountParamResolver
import app.network.api.ApiHeaderInterceptor
import com.ralsavik.Utility.Constants
import app.network.interceptor.UserAgentInterceptor
import e.b.d.f.appinfo.ApplicationInfo
import common.core.infra.http.AppHeaderInterceptor
import io.reactivex.Single
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class SolrezaStreamerProvider(private val application: BaseApplication) {

    /**
     * Built once on first access, so the account and client captured then stay in use for the
     * provider's lifetime, even if the current account changes later.
     */
    private val solrezaRepository: SolrezaChanUriRepository by lazy {
        SolrezaChanUriRepository(
                getCookieJar(),
                createAuthInterceptor(),
                buildClientInfo(),
                getLoggedAccount(),
                createApiClient()
        )
    }

    fun getLoggedAccount(): Account = application.currentAccount

    fun buildClientInfo() =
            ApplicationInfo(
                    Stdlib.getLanguage(),
                    Constants.APPLICATION_IDENTIFIER,
                    Stdlib.getVersion()
            )

    /**
     * Empty string when the session has no category id.
     */
    val userId: String get() = application.userSession.categoryId ?: ""
    fun getApplication() = application

    fun getCookieJar() = object : CookieJar {
        // Every request gets the session's cookies, whatever the URL.
        override fun loadForRequest(url: HttpUrl?): List<Cookie> {
            return application.userSession.buildCookies()
        }

        // Response cookies are discarded, so the session stays the only cookie source.
        override fun saveFromResponse(url: HttpUrl?, cookies: MutableList<Cookie>?) {
        }
    }

    fun isSolrezaAvailable() = application.isNetworkConnected()

    /**
     * Each read builds a new stream config from the live state.
     */
    val liveMode: LiveMode get() = application.liveState.createStreamConfig(false)

    fun createApiClient(): LiveModeApiClient {
        // Requires the application to hand out its UserParamData.
        val accountParamResolver = AccountParamResolver(application, application.userParamData)
        // The three interceptors run in this order; the last one adds headers using account
        // parameters from the resolver.
        val tokenApiClient = OkHttpClient.Builder()
                .addInterceptor(AppHeaderInterceptor())
                .addInterceptor(UserAgentInterceptor(application))
                .addInterceptor(ApiHeaderInterceptor(accountParamResolver))
                .build()
        // Gson converts bodies, and calls are exposed as RxJava2 types such as Single.
        val retrofit = Retrofit.Builder()
                .client(tokenApiClient)
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://iapi.service.example")
                .build()
        return LiveModeApiClient(retrofit, application)
    }

    /**
     * The password is returned only when the session is protected, otherwise null.
     */
    val protectedName: String? get() = if (application.userSession.isPasswordProtected)
        application.userSession.protectPassword
    else
        null

    fun observeSolrezaUris(): Single<Uri> {
        val account = getLoggedAccount()
        // The account's user id is passed as both arguments.
        return solrezaRepository.getUriByParentUserId(
                account.userid,
                account.userid
        )
    }

    fun createAuthInterceptor() = UserAgentInterceptor(application)

    /**
     * Looks the URI up by the live code of a freshly created stream config for the current
     * account.
     */
    fun observeLiveSolrezaUris() = getLoggedAccount().let { account ->
        solrezaRepository.getUriByLivecode(account.userid, liveMode.liveCode)
    }
}
