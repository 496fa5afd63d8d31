/*
 * Declares the Retrofit endpoints for a user's profile, notification subscription, Twitter and
 * YouTube following, and supporting state. Each method takes the target user id as the {userid}
 * path segment. Each returns an Observable that sends its request when subscribed. The following
 * and supporting endpoints share one path per resource and differ only by HTTP verb: PUT adds, GET
 * reads, DELETE removes.
 */
package com.ralsavik.apiv3.userprofile

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface LiveUserProfileService {

    /**
     * device_type and device_id are sent as query parameters, appended after the path.
     */
    @GET("/users/{userid}/profile")
    fun getUsersProfile(
        @Path("userid") userId: String,
        @Query("device_type") deviceType: String,
        @Query("device_id") deviceId: String
    ): Observable<LiveUserResponse>

    @PUT("/notification/subscription/{userid}")
    fun putNotificationSubscription(
        @Path("userid") userId: String,
        @Body request: SubscriptionRequest
    ): Observable<Any>

    @HTTP(path = "/notification/subscription/{userid}", method = "DELETE", hasBody = true)
    fun deleteNotificationSubscription(
        @Path("userid") userId: String,
        @Body request: SubscriptionRequest
    ): Observable<Any>

    @PUT("/following/{userid}/twitter")
    fun putFollowingTwitter(
        @Path("userid") userId: String
    ): Observable<Any>

    @GET("/following/{userid}/twitter")
    fun getFollowingTwitter(
        @Path("userid") userId: String
    ): Observable<FollowApiResponse>

    @DELETE("/following/{userid}/twitter")
    fun deleteFollowingTwitter(
        @Path("userid") userId: String
    ): Observable<Any>

    @PUT("/following/{userid}/youtube")
    fun putFollowingYouTube(
        @Path("userid") userId: String
    ): Observable<Any>

    @GET("/following/{userid}/youtube")
    fun getFollowingYouTube(
        @Path("userid") userId: String
    ): Observable<FollowApiResponse>

    @DELETE("/following/{userid}/youtube")
    fun deleteFollowingYouTube(
        @Path("userid") userId: String
    ): Observable<Any>

    @PUT("/supporting/{userid}")
    fun putSupporting(
        @Path("userid") userId: String
    ): Observable<Any>

    @DELETE("/supporting/{userid}")
    fun deleteSupporting(
        @Path("userid") userId: String
    ): Observable<Any>
}
