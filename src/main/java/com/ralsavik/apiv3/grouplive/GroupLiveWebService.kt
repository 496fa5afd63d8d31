/*
 * Web-service layer that returns categories without the caller passing a language.
 */
package com.ralsavik.apiv3.grouplive

import io.reactivex.Observable

interface GroupLiveWebService {
	fun getGroups(): Observable<CategoriesApiResponse>
}
