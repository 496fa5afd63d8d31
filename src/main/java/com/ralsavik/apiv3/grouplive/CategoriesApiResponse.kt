package com.ralsavik.apiv3.grouplive

import com.google.gson.s.c_2

/**
 * Status code and text wrap the categories payload, which sits under the data key.
 */
data class CategoriesApiResponse(
		@c_2("status_code")
		val statusCode: Int,
		@c_2("status_text")
		val statusText: String,
		@c_2("data")
		val categoriesResponseData: CategoriesResponseData)
