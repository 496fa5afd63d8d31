package com.ralsavik.apiv3.userprofile

import com.ralsavik.base.di.Reader
import io.reactivex.Observable

/**
 * A live user's profile and the follow, subscribe and support actions on it. Each call gives a
 * reader: run it with a UserProfileComponent (the application is one) to get the request.
 */
class LiveUserProfileViewModel {

    private val component: Reader<UserProfileComponent, UserProfileComponent> = Reader.ask()

    fun fetchUserProfile(userId: String): Reader<UserProfileComponent, Observable<LiveUserProfileResponse>> =
        Reader(LiveUserProfileViewModelFetchUserProfileFlatMap(component, userId)::invoke)

    fun followTwitter(userId: String): Reader<UserProfileComponent, Observable<Any>> =
        Reader(LiveUserProfileViewModelFollowTwitterFlatMap(component, userId)::invoke)

    fun removeFollowTwitter(userId: String): Reader<UserProfileComponent, Observable<Any>> =
        Reader(LiveUserProfileViewModelRemoveFollowTwitterFlatMap(component, userId)::invoke)

    fun followYouTube(userId: String): Reader<UserProfileComponent, Observable<Any>> =
        Reader(LiveUserProfileViewModelFollowYouTubeFlatMap(component, userId)::invoke)

    fun removeFollowYouTube(userId: String): Reader<UserProfileComponent, Observable<Any>> =
        Reader(LiveUserProfileViewModelRemoveFollowYouTubeFlatMap(component, userId)::invoke)

    fun updateSubscription(userId: String): Reader<UserProfileComponent, Observable<Any>> =
        Reader(LiveUserProfileViewModelUpdateSubscriptionFlatMap(component, userId)::invoke)

    fun deleteSubscription(userId: String): Reader<UserProfileComponent, Observable<Any>> =
        Reader(LiveUserProfileViewModelDeleteSubscriptionFlatMap(component, userId)::invoke)

    fun updateSupporting(userId: String): Reader<UserProfileComponent, Observable<Any>> =
        Reader(LiveUserProfileViewModelUpdateSupportingFlatMap(component, userId)::invoke)

    fun deleteSupporting(userId: String): Reader<UserProfileComponent, Observable<Any>> =
        Reader(LiveUserProfileViewModelDeleteSupportingFlatMap(component, userId)::invoke)
}
