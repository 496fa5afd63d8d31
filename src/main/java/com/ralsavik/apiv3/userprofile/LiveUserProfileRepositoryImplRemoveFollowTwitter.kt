/*
 * Sends the Twitter follow DELETE for the stored user id through whichever component invoke
 * receives.
 */
package com.ralsavik.apiv3.userprofile

import io.reactivex.Observable

internal class LiveUserProfileRepositoryImplRemoveFollowTwitter(private val userId: String) :
    (UserProfileComponent) -> Observable<Any> {

    override fun invoke(it: UserProfileComponent) =
        (it.liveUserProfileService.deleteFollowingTwitter(userId))
}
