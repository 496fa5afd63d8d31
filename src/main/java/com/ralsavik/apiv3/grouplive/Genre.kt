package com.ralsavik.apiv3.grouplive

import com.google.gson.s.c_2

/**
 * count is read as an Int straight from the JSON count field.
 */
data class Genre(
		@c_2("id")
		val id: String,
		@c_2("name")
		val name: String,
		@c_2("count")
		val count: Int)
