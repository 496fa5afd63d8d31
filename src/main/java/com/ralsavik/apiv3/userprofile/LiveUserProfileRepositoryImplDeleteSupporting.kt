/*
 * Issues the supporting DELETE for the stored user id through the given component's service.
 */
package com.ralsavik.apiv3.userprofile

import io.reactivex.Observable

internal class LiveUserProfileRepositoryImplDeleteSupporting(private val userId: String) :
    (UserProfileComponent) -> Observable<Any> {

    override fun invoke(it: UserProfileComponent) =
        (it.liveUserProfileService.deleteSupporting(userId))
}
