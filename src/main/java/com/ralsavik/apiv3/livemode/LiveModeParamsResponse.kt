package com.ralsavik.apiv3.livemode

import com.google.gson.s.c_2

/**
 * Holds one parameter set for WiFi and one for 3G, under those exact JSON keys.
 */
data class LiveModeParamsResponse(
		@c_2("WiFi")
		val wifi: LiveModeParamsDetailResponse,
		@c_2("3G")
		val threeG: LiveModeParamsDetailResponse
)
