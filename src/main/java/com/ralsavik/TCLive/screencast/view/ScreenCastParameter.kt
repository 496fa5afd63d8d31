/*
 * Serializable bundle of settings for a screen cast: caption, category, hashtag, group, pass and
 * mute flag.
 */
package com.ralsavik.TCLive.screencast.view

import java.io.Serializable

data class ScreenCastParameter(
    val telop: String?,
    val categoryId: String?,
    val hashTag: String?,
    val groupId: Long?,
    val pass: String?,
    val isMute: Boolean,
    val subcategoryId: Long? = null
) : Serializable
