package com.ralsavik.streaming.solreza.websocket.model

import com.google.gson.annotations.SerializedName
import app.ids.user.UserOverView

data class SolrezaUserInfo(
  @Suppress("unused") @SerializedName("userid") private var userId: String,
  @Suppress("unused") @SerializedName("socialid") private var socialId: String,
  @Suppress("unused") @SerializedName("screenname") private var screenName: String,
  @Suppress("unused") @SerializedName("name") private var name: String,
  @Suppress("unused") @SerializedName("image") private var thumbnailUrl: String
) {
  fun toProfile(): UserOverView {
    // UserOverView takes these by position, so the order must stay userId, socialId, screenName,
    // name, thumbnailUrl.
    return UserOverView(userId, socialId, screenName, name, thumbnailUrl)
  }
}
