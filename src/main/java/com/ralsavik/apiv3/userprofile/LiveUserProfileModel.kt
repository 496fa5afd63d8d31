/*
 * Gson-mapped live-user profile payload with the user profile, subscription, support, optional
 * social links, a blocked flag and a show-more URL.
 */
package com.ralsavik.apiv3.userprofile

import com.google.gson.annotations.SerializedName

data class LiveUserProfileModel(
  @SerializedName("user_profile") val userProfileModel: UserProfile,
  @SerializedName("subscription") val subscription: Subscription,
  @SerializedName("support") val support: Support,
  @SerializedName("twitter") val twitter: Twitter?,
  @SerializedName("instagram") val instagram: Instagram?,
  @SerializedName("youtube") val youTube: YouTube?,
  @SerializedName("blocked") val blocked: Boolean,
  @SerializedName("show_more_url") val showMoreUrl: String
)
