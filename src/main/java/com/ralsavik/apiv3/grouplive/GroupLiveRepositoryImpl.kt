/*
 * Repository that passes getGroups straight to the injected web service, with no caching or
 * mapping of its own.
 */
package com.ralsavik.apiv3.grouplive

import io.reactivex.Observable

class GroupLiveRepositoryImpl(
		private val groupLiveWebService: GroupLiveWebService
) : GroupLiveRepository {
	override fun getGroups(): Observable<CategoriesApiResponse> {
		return groupLiveWebService.getGroups()
	}
}
