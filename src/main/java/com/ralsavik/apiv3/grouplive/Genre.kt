/*
 * Genre inside a category, with an id, a name and a server-supplied integer count.
 */
package com.ralsavik.apiv3.grouplive

import com.google.gson.annotations.SerializedName

data class Genre(
		@SerializedName("id")
		val id: String,
		@SerializedName("name")
		val name: String,
		@SerializedName("count")
		val count: Int)
