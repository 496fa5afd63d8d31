/*
 * Sends the YouTube follow PUT for the stored user id through whichever component invoke receives.
 */
package com.ralsavik.apiv3.userprofile

import io.reactivex.Observable

internal class LiveUserProfileRepositoryImplFollowYouTube(private val userId: String) :
    (UserProfileComponent) -> Observable<Any> {

    override fun invoke(it: UserProfileComponent) =
        (it.liveUserProfileService.putFollowingYouTube(userId))
}
