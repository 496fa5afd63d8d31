/*
 * Payload under data, where both categories and groups decode into the same Category type.
 */
package com.ralsavik.apiv3.grouplive

import com.google.gson.annotations.SerializedName

data class CategoriesResponseData(
		@SerializedName("categories")
		val categories: List<Category>,
		@SerializedName("groups")
		val groups: List<Category>)
