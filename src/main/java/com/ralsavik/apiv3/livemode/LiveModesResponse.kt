package com.ralsavik.apiv3.livemode

import com.google.gson.s.c_2

/**
 * Uses the same status envelope as the categories response, with the mode list under data.
 */
data class LiveModesResponse(
		@c_2("status_code")
		val statusCode: Int,
		@c_2("status_text")
		val statusText: String,
		@c_2("data")
		val data: LiveModesDataResponse
)
