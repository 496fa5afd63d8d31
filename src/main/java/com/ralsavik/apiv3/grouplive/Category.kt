/*
 * One category or group, holding its id, its display name and a list of genres.
 */
package com.ralsavik.apiv3.grouplive

import com.google.gson.annotations.SerializedName

data class Category(
		@SerializedName("id")
		val id: String,
		@SerializedName("name")
		val name: String,
		@SerializedName("genres")
		val genres: List<Genre>
)
