/*
 * Builds the Retrofit GroupLiveService and calls it with the language code that LanguageProvider
 * supplies.
 */
package com.ralsavik.apiv3.grouplive

import android.content.Context
import com.ralsavik.domainmodule.utils.LanguageProvider
import io.reactivex.Observable
import retrofit2.Retrofit

class GroupLiveWebServiceImpl(
		retrofit: Retrofit,
		context: Context,
		private val appLanguageResolver: LanguageProvider
) : GroupLiveWebService {
	/**
	 * The proxy is created once per instance and reused by every getGroups call.
	 */
	private val groupLiveService: GroupLiveService = retrofit.create(GroupLiveService::class.java)

	override fun getGroups(): Observable<CategoriesApiResponse> {
		// The language is read on each call, so a change in the provider applies to the next
		// request.
		return groupLiveService.getGroups(appLanguageResolver.getLanguageCode())
	}
}
