/*
 * Supplies a streamer with values taken from the BaseApplication and its user session: context,
 * network state, the stereo setting, user id, request cookies, live mode, a password key and a
 * user-agent interceptor. Only the settings store is created once, when the provider is built.
 * Every other value is a getter that reads again on each access, and cookieJar and profileStore
 * build a new object each time.
 */
package com.ralsavik.TCLive.streamer

import android.content.Context
import app.network.interceptor.UserAgentInterceptor
import app.di.settings.AppModule
import app.settings.store.SettingsPreferences
import com.ralsavik.TCLive.BaseApplication
import com.ralsavik.domainmodule.infra.live.LiveMode
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class StreamerProvider(private val application: BaseApplication) {

    private val liveSettingsDao = SettingsPreferences(application, AppModule(application).provideSharedPreferences(application), application)

    val context: Context
        get() = application

    val isBroadcastAllowed: Boolean
        get() = application.isNetworkConnected

    val isSettingsEnabled: Boolean
        get() = liveSettingsDao.isStereoLive

    /**
     * A null categoryId becomes "".
     */
    val userId: String
        get() = application.userSession.categoryId ?: ""

    /**
     * Cookies from responses are discarded. Each request gets the cookies built from the user
     * session at that moment.
     */
    val cookieJar: CookieJar
        get() = object : CookieJar {
            override fun saveFromResponse(url: HttpUrl?, cookies: List<Cookie>?) {}
            override fun loadForRequest(url: HttpUrl?): List<Cookie> {
                return application.userSession.buildCookies()
            }
        }

    val liveMode: LiveMode
        get() = application.liveState.createStreamConfig(false)


    val protectedUserKey: String?
        get() {
            // Returns the password only when the session is password protected, and null
            // otherwise.
            return if (application.userSession.isPasswordProtected) {
                application.userSession.protectPassword
            } else {
                null
            }
        }

    val profileStore: UserAgentInterceptor
        get() = UserAgentInterceptor(application)
}
