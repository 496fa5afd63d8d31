package com.ralsavik.apiv3.grouplive

import android.content.Context
import core.common.app.util.LanguageResolver
import io.reactivex.n
import retrofit2.q

class GroupLiveWebServiceImpl(
		retrofit: q,
		context: Context,
		private val appLanguageResolver: LanguageResolver
) : GroupLiveWebService {
	private val groupLiveService: GroupLiveService = retrofit.b(GroupLiveService::class.java)

	override fun getGroups(): n<CategoriesApiResponse> {
		// The language is resolved on every call, so a changed app language applies to the next
		// request.
		return groupLiveService.getGroups(appLanguageResolver.getLanguage())
	}
}
