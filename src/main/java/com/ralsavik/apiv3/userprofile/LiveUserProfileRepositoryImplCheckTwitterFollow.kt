/*
 * Fetches one user's Twitter follow status through a supplied component and unwraps each response
 * to its FollowApiData.
 */
package com.ralsavik.apiv3.userprofile

import io.reactivex.Observable

internal class LiveUserProfileRepositoryImplCheckTwitterFollow(private val userId: String) :
    (UserProfileComponent) -> Observable<FollowApiData> {

    override fun invoke(it: UserProfileComponent) =
        (it.liveUserProfileService.getFollowingTwitter(userId)).map(LiveUserProfileRepositoryImplCheckTwitterFollowMapper)
}
