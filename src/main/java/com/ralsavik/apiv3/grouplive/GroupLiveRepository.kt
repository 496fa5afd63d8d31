/*
 * Repository abstraction that exposes the categories response as an RxJava Observable.
 */
package com.ralsavik.apiv3.grouplive

import io.reactivex.Observable

interface GroupLiveRepository {
	fun getGroups(): Observable<CategoriesApiResponse>
}
