/*
 * Retrofit GET of /users/{user_id}/link/accounts with the user id in the path and the body typed
 * Any.
 */
package com.ralsavik.apiv3.account

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

interface AccountService {

	@GET("/users/{user_id}/link/accounts")
	fun getLinkedAccounts(@Path("user_id") userId: String): Single<Any>
}
