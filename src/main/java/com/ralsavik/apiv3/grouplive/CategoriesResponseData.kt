package com.ralsavik.apiv3.grouplive

import com.google.gson.s.c_2

/**
 * Groups reuse the Category shape, so every group also carries its own genre list.
 */
data class CategoriesResponseData(
		@c_2("categories")
		val categories: List<Category>,
		@c_2("groups")
		val groups: List<Category>)
