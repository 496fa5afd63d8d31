/*
 * Top-level Gson envelope for the categories call, with status code and text plus the payload
 * under data.
 */
package com.ralsavik.apiv3.grouplive

import com.google.gson.annotations.SerializedName

data class CategoriesApiResponse(
		@SerializedName("status_code")
		val statusCode: Int,
		@SerializedName("status_text")
		val statusText: String,
		@SerializedName("data")
		val categoriesResponseData: CategoriesResponseData)
