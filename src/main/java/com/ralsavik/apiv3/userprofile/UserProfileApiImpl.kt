package com.ralsavik.apiv3.userprofile

import io.reactivex.Observable
import retrofit2.Retrofit

/**
 * The profile calls by user id alone: the device's type and id, which the service asks for with
 * the profile and the notification subscription, are added here.
 */
class UserProfileApiImpl(
    retrofit: Retrofit,
    private val deviceId: String
) : UserProfileApi {
    private val service: LiveUserProfileService = retrofit.create(LiveUserProfileService::class.java)

    private fun subscriptionRequest() = SubscriptionRequest(DEVICE_TYPE, deviceId)

    override fun getLiveUser(id: String): Observable<LiveUserResponse> = service.getUsersProfile(id, DEVICE_TYPE, deviceId)

    override fun getFollowingTwitter(id: String): Observable<FollowApiResponse> = service.getFollowingTwitter(id)

    override fun putFollowingTwitter(id: String): Observable<Any> = service.putFollowingTwitter(id)

    override fun deleteFollowingTwitter(id: String): Observable<Any> = service.deleteFollowingTwitter(id)

    override fun getFollowingYouTube(id: String): Observable<FollowApiResponse> = service.getFollowingYouTube(id)

    override fun putFollowingYouTube(id: String): Observable<Any> = service.putFollowingYouTube(id)

    override fun deleteFollowingYouTube(id: String): Observable<Any> = service.deleteFollowingYouTube(id)

    override fun putNotificationSubscription(id: String): Observable<Any> =
        service.putNotificationSubscription(id, subscriptionRequest())

    override fun deleteNotificationSubscription(id: String): Observable<Any> =
        service.deleteNotificationSubscription(id, subscriptionRequest())

    override fun putSupporting(id: String): Observable<Any> = service.putSupporting(id)

    override fun deleteSupporting(id: String): Observable<Any> = service.deleteSupporting(id)

    companion object {
        private const val DEVICE_TYPE = "android"
    }
}
