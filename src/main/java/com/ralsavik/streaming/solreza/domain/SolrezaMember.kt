/*
 * Pairs a member's role with a user overview and exposes only the overview.
 */
package com.ralsavik.streaming.solreza.domain

import app.ids.user.UserOverView

data class SolrezaMember(
    private val role: SolrezaRole,
    private val userOverView: UserOverView
) {
    fun getUserOverView(): UserOverView = userOverView
}
