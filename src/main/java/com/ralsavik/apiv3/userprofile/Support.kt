/*
 * Gson-mapped support entry of a live profile, with icon image, icon action URL and a supporting
 * flag.
 */
package com.ralsavik.apiv3.userprofile

import com.google.gson.annotations.SerializedName

data class Support(
  @SerializedName("icon_image_url") val iconImageUrl: String,
  @SerializedName("icon_action_url") val iconActionUrl: String,
  @SerializedName("supporting") val supporting: Boolean
)
