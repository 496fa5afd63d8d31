package com.ralsavik.apiv3.grouplive

import io.reactivex.n
import retrofit2.w.f_2
import retrofit2.w.t

interface GroupLiveService {
	/**
	 * Sends the language as the lang query parameter on every categories request.
	 */
	@f_2("/categories")
	fun getGroups(@t("lang") lang: String): n<CategoriesApiResponse>
}
