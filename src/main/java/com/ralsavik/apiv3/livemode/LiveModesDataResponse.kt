package com.ralsavik.apiv3.livemode

import com.google.gson.s.c_2

/**
 * The JSON key is modes, while the property is named liveModes.
 */
data class LiveModesDataResponse(
		@c_2("modes")
		val liveModes: List<LiveModeResponse>
)
