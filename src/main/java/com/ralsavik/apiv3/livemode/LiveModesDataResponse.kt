/*
 * Wraps the modes array, decoding each element into a LiveModeResponse.
 */
package com.ralsavik.apiv3.livemode

import com.google.gson.annotations.SerializedName

data class LiveModesDataResponse(
		@SerializedName("modes")
		val liveModes: List<LiveModeResponse>
)
