/*
 * Turns a member record read from JSON into a SolrezaMember with a role and a profile built from
 * the nested user.
 */
package com.ralsavik.streaming.solreza.websocket.model

import com.google.gson.annotations.SerializedName
import com.ralsavik.streaming.solreza.domain.SolrezaMember
import com.ralsavik.streaming.solreza.domain.SolrezaRole

data class SolrezaMemberInfo(
  @Suppress("unused") @SerializedName("role") private var role: Int,
  @Suppress("unused") @SerializedName("user") private var user: SolrezaUserInfo
) {
  fun toParticipant(): SolrezaMember {
    // Only role 1 maps to Parent; any other value, such as 0 or 2, becomes Child.
    return SolrezaMember(if (role == 1) {
      SolrezaRole.Parent
    } else {
      SolrezaRole.Child
    }, user.toProfile())
  }
}
