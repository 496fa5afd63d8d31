/*
 * Builds one LiveUserProfileResponse from the user's profile plus Twitter and YouTube follow
 * status.
 */
package com.ralsavik.apiv3.userprofile

import io.reactivex.Observable

internal class LiveUserProfileRepositoryImplFetchUser(private val userId: String) :
    (UserProfileComponent) -> Observable<LiveUserProfileResponse> {

    /**
     * zip emits only after all three calls emit, and fails if any one fails.
     */
    override fun invoke(it: UserProfileComponent) =
        (Observable.zip(
            it.liveUserProfileService.getLiveUser(userId)
                .map(LiveUserProfileRepositoryImplFetchUserMapper),
            it.liveUserProfileService.getFollowingTwitter(userId),
            it.liveUserProfileService.getFollowingYouTube(userId),
            LiveUserProfileRepositoryImplFetchUserZipper
        ))
}
