/*
 * Gson-mapped envelope carrying a status code and text around a LiveUserProfileModel payload.
 */
package com.ralsavik.apiv3.userprofile

import com.google.gson.annotations.SerializedName

data class LiveUserResponse(
  @SerializedName("status_code") val statusCode: Int,
  @SerializedName("status_text") val statusText: String,
  @SerializedName("data") val data: LiveUserProfileModel
)
