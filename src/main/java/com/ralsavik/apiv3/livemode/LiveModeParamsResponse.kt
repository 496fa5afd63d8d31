/*
 * Pairs two parameter sets, one read from the WiFi key and one from the 3G key.
 */
package com.ralsavik.apiv3.livemode

import com.google.gson.annotations.SerializedName

data class LiveModeParamsResponse(
		@SerializedName("WiFi")
		val wifi: LiveModeParamsDetailResponse,
		@SerializedName("3G")
		val threeG: LiveModeParamsDetailResponse
)
