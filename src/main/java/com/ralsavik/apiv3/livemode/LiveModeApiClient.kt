/*
 * Fetches the live modes list from /livemodes through a private Retrofit interface. Language and
 * app version come from CommonUtils once, when the client is built. They are then sent with the
 * mode flag on every fetchLiveModes call.
 */
package com.ralsavik.apiv3.livemode

import android.content.Context
import android.os.Build
import app.network.api.CommonUtils
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query

class LiveModeApiClient(
		retrofit: Retrofit,
		context: Context
) {
	private val liveModeService: LiveModeService = retrofit.create(LiveModeService::class.java)
	/**
	 * Set once at construction from the country code and sent as lang, so this instance does not
	 * see later locale changes.
	 */
	private val language: String = CommonUtils.getCountryCode(context)
	private val applicationVersion: String = CommonUtils.getAppVersionName(context)

	fun fetchLiveModes(isSolrezaMode: Boolean): Single<LiveModesResponse> {
		// The flag becomes solreza=1 for true and 0 for false. Named arguments leave devicetype
		// and apilevel at their defaults.
		return liveModeService.getLiveModes(lang = language, appver = applicationVersion, solreza = if (isSolrezaMode) 1 else 0)
	}

	private interface LiveModeService {
		@GET("/livemodecollabo")
		fun getChildSolrezaLiveMode(@Query("lang") lang: String,
		                            @Query("appver") appver: String,
		                            @Query("audio") audio: Int,
		                            @Query("owner") owner: String,
		                            @Query("apilevel") apilevel: Int): Single<Any>

		/**
		 * Kotlin fills in the defaults before the Retrofit proxy runs, so each request sends
		 * devicetype=android and the device's SDK_INT as apilevel.
		 */
		@GET("/livemodes")
		fun getLiveModes(@Query("lang") lang: String,
		                 @Query("devicetype") devicetype: String = "android",
		                 @Query("appver") appver: String,
		                 @Query("solreza") solreza: Int,
		                 @Query("apilevel") apilevel: Int = Build.VERSION.SDK_INT
		): Single<LiveModesResponse>

	}
}
