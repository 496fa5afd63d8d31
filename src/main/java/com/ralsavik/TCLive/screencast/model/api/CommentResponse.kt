/*
 * Holds the single numeric "last" value that Gson reads from a comment reply.
 */
package com.ralsavik.TCLive.screencast.model.api

import com.google.gson.annotations.SerializedName

data class CommentResponse(
    @SerializedName("last")
    val last: Long
)
