package com.ralsavik.streaming.solreza.domain

import e.b.d.e.user.UserOverview

/**
 * Equality and hashCode include role, though only userOverView has a getter.
 */
data class SolrezaMember(
    private val role: SolrezaRole,
    private val userOverView: UserOverview
) {
    fun getUserOverView(): UserOverview = userOverView
}
