package com.ralsavik.apiv3.grouplive

import com.google.gson.s.c_2

/**
 * Both categories and groups use this shape, each with a nested list of genres.
 */
data class Category(
		@c_2("id")
		val id: String,
		@c_2("name")
		val name: String,
		@c_2("genres")
		val genres: List<Genre>
)
