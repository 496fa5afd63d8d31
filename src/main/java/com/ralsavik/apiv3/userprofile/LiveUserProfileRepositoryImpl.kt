package com.ralsavik.apiv3.userprofile

import com.ralsavik.base.di.Reader
import io.reactivex.Observable

/**
 * The profile calls as readers over UserProfileComponent: each runs against the service of the
 * component it is given.
 */
class LiveUserProfileRepositoryImpl : LiveUserProfileApi {

    override fun getLiveUserProfile(id: String): Reader<UserProfileComponent, Observable<LiveUserProfileResponse>> =
        Reader(LiveUserProfileRepositoryImplFetchUser(id))

    override fun followTwitter(id: String): Reader<UserProfileComponent, Observable<Any>> =
        Reader(LiveUserProfileRepositoryImplFollowTwitter(id))

    override fun removeFollowTwitter(id: String): Reader<UserProfileComponent, Observable<Any>> =
        Reader(LiveUserProfileRepositoryImplRemoveFollowTwitter(id))

    override fun subscribe(id: String): Reader<UserProfileComponent, Observable<Any>> =
        Reader(LiveUserProfileRepositoryImplChangeNotificationSubscription(id))

    override fun unsubscribe(id: String): Reader<UserProfileComponent, Observable<Any>> =
        Reader(LiveUserProfileRepositoryImplDeleteSubscription(id))

    override fun addSupporting(id: String): Reader<UserProfileComponent, Observable<Any>> =
        Reader(LiveUserProfileRepositoryImplUpdateSupporting(id))

    override fun deleteSupporting(id: String): Reader<UserProfileComponent, Observable<Any>> =
        Reader(LiveUserProfileRepositoryImplDeleteSupporting(id))

    override fun followYouTube(id: String): Reader<UserProfileComponent, Observable<Any>> =
        Reader(LiveUserProfileRepositoryImplFollowYouTube(id))

    override fun removeFollowYouTube(id: String): Reader<UserProfileComponent, Observable<Any>> =
        Reader(LiveUserProfileRepositoryImplRemoveFollowYouTube(id))

    fun checkTwitterFollow(id: String): Reader<UserProfileComponent, Observable<FollowApiData>> =
        Reader(LiveUserProfileRepositoryImplCheckTwitterFollow(id))
}
