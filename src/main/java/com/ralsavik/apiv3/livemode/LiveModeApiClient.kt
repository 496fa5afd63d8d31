package com.ralsavik.apiv3.livemode

import android.content.Context
import android.os.Build
import app.network.api.CommonUtils
import io.reactivex.t
import retrofit2.q
import retrofit2.w.f_2

class LiveModeApiClient(
		retrofit: q,
		context: Context
) {
	private val liveModeService: LiveModeService = retrofit.b(LiveModeService::class.java)
	/**
	 * Country code and app version are read once at construction and then reused for every
	 * request.
	 */
	private val language: String = CommonUtils.getCountryCode(context)
	private val applicationVersion: String = CommonUtils.getAppVersionName(context)

	fun fetchLiveModes(isSolrezaMode: Boolean): t<LiveModesResponse> {
		// devicetype and apilevel are left out, so they take their defaults: "android" and the
		// device SDK level.
		return liveModeService.getLiveModes(lang = language, appver = applicationVersion, solreza = if (isSolrezaMode) 1 else 0)
	}

	private interface LiveModeService {
		@f_2("/livemodecollabo")
		fun getChildSolrezaLiveMode(@retrofit2.w.t("lang") lang: String,
		                            @retrofit2.w.t("appver") appver: String,
		                            @retrofit2.w.t("audio") audio: Int,
		                            @retrofit2.w.t("owner") owner: String,
		                            @retrofit2.w.t("apilevel") apilevel: Int): t<Any>

		@f_2("/livemodes")
		fun getLiveModes(@retrofit2.w.t("lang") lang: String,
		                 @retrofit2.w.t("devicetype") devicetype: String = "android",
		                 @retrofit2.w.t("appver") appver: String,
		                 @retrofit2.w.t("solreza") solreza: Int,
		                 @retrofit2.w.t("apilevel") apilevel: Int = Build.VERSION.SDK_INT
		): t<LiveModesResponse>

	}
}
