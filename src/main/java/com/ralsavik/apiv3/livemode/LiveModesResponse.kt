/*
 * Top-level live modes envelope, with status code and text plus the modes list under data.
 */
package com.ralsavik.apiv3.livemode

import com.google.gson.annotations.SerializedName

data class LiveModesResponse(
		@SerializedName("status_code")
		val statusCode: Int,
		@SerializedName("status_text")
		val statusText: String,
		@SerializedName("data")
		val data: LiveModesDataResponse
)
