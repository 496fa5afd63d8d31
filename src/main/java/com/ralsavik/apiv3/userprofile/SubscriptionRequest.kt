/*
 * Gson-mapped request body naming the device type and device id.
 */
package com.ralsavik.apiv3.userprofile

import com.google.gson.annotations.SerializedName

data class SubscriptionRequest(
  @SerializedName("device_type") val deviceType: String,
  @SerializedName("device_id") val deviceId: String
)
