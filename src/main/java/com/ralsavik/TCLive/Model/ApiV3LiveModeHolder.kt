/*
 * Caches live mode definitions from the remote API and turns a cached entry into a LiveMode when
 * asked. fetchLiveModes makes the request on the IO scheduler and changes the cache on the main
 * thread. findLiveMode returns null until a successful fetch fills the cache, and again after a
 * failed fetch clears it. The list has no synchronization.
 */
package com.ralsavik.TCLive.Model

import android.annotation.SuppressLint
import app.network.api.AccountParamResolver
import app.network.api.ApiHeaderInterceptor
import common.core.infra.http.AppHeaderInterceptor
import app.network.interceptor.UserAgentInterceptor
import com.google.gson.GsonBuilder
import com.ralsavik.TCLive.BaseApplication
import com.ralsavik.apiv3.livemode.LiveModeApiClient
import com.ralsavik.apiv3.livemode.LiveModeResponse
import com.ralsavik.domainmodule.infra.live.LiveMode
import timber.log.Timber
import io.reactivex.functions.Consumer
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiV3LiveModeHolder(myApp: BaseApplication) {

    /**
     * Each holder builds its own client, whose interceptors add app headers, the user agent and
     * account parameters resolved from the user data.
     */
    private val liveModeApiClient: LiveModeApiClient = run {
        val accountResolver = AccountParamResolver(myApp, myApp.userParamData)
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(AppHeaderInterceptor())
            .addInterceptor(UserAgentInterceptor(myApp))
            .addInterceptor(ApiHeaderInterceptor(accountResolver))
            .build()

        Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl("https://iapi.streaming.example")
            .build()
            .run { LiveModeApiClient(this, myApp) }
    }

    private val liveModes = ArrayList<LiveModeResponse>()

    fun findLiveMode(is3G: Boolean, liveCode: String): LiveMode? {
        // If several entries share a code, the first one wins. is3G is passed to the conversion so
        // it can pick the variant.
        return liveModes.firstOrNull { it.code == liveCode }?.let { LiveMode.fromResponse(it, is3G) }
    }

    /**
     * The Disposable is discarded, so the request cannot be cancelled and keeps this holder
     * reachable until it finishes.
     */
    @SuppressLint("CheckResult")
    fun fetchLiveModes() {
        liveModeApiClient
            .fetchLiveModes(true)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                    // A status other than 200 leaves the previous cache in place. A 200 replaces
                    // the whole cache.
                    if (it.statusCode == 200) {
                        liveModes.clear()
                        liveModes += it.data.liveModes
                    }
                },
                Consumer {
                    Timber.e(it, "failed to get live modes")
                    // Clearing the cache on error makes lookups return null rather than stale
                    // modes.
                    this@ApiV3LiveModeHolder.liveModes.clear()
                }
            )
    }
}
