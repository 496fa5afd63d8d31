/*
 * Declares a Retrofit endpoint that fetches a user's Instagram images as an untyped Single.
 */
package com.ralsavik.apiv3.user

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

interface UserService {

    @GET("/users/{user_id}/instagram_images")
    fun getInstagramImages(@Path("user_id") userId: String): Single<Any>
}
