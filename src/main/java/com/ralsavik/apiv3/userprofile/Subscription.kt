/*
 * Gson-mapped subscription entry of a live profile, with icon image, icon action URL and whether
 * subscribed.
 */
package com.ralsavik.apiv3.userprofile

import com.google.gson.annotations.SerializedName

data class Subscription(
  @SerializedName("icon_image_url") val iconImageUrl: String,
  @SerializedName("icon_action_url") val iconActionUrl: String,
  @SerializedName("subscribing") val subscribing: Boolean
)
