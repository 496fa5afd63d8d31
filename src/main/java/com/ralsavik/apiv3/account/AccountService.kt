package com.ralsavik.apiv3.account

import io.reactivex.t
import retrofit2.w.f_2
import retrofit2.w.s

interface AccountService {

	/**
	 * Fills {user_id} from userId. The response body stays untyped as Any.
	 */
	@f_2("/users/{user_id}/link/accounts")
	fun getLinkedAccounts(@s("user_id") userId: String): t<Any>
}
