/*
 * Gson-mapped Instagram entry of a live profile, with icon image, icon action URL and a linked
 * flag.
 */
package com.ralsavik.apiv3.userprofile

import com.google.gson.annotations.SerializedName

data class Instagram(
  @SerializedName("icon_image_url") val iconImageUrl: String,
  @SerializedName("icon_action_url") val iconActionUrl: String,
  @SerializedName("linked") val linked: Boolean
)
