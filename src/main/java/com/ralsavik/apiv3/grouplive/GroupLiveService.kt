/*
 * Retrofit definition of GET /categories, where the lang argument becomes the lang query
 * parameter.
 */
package com.ralsavik.apiv3.grouplive

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface GroupLiveService {
	@GET("/categories")
	fun getGroups(@Query("lang") lang: String): Observable<CategoriesApiResponse>
}
