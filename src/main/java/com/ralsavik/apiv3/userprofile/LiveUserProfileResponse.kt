/*
 * Bundles a profile model with Twitter and YouTube follow data, each nullable.
 */
package com.ralsavik.apiv3.userprofile

data class LiveUserProfileResponse(
  val liveUserProfileModel: LiveUserProfileModel?,
  val twitterResponse: FollowApiData?,
  val youTubeResponse: FollowApiData?
)
