/*
 * Gson-mapped envelope pairing a status code and text with a FollowApiData payload.
 */
package com.ralsavik.apiv3.userprofile

import com.google.gson.annotations.SerializedName

data class FollowApiResponse(
  @SerializedName("status_code") val statusCode: Int,
  @SerializedName("status_text") val statusText: String,
  @SerializedName("data") val data: FollowApiData
)
