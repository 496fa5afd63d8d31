/*
 * Issues the notification-subscription delete for the stored user id through the given component's
 * service.
 */
package com.ralsavik.apiv3.userprofile

import io.reactivex.Observable

internal class LiveUserProfileRepositoryImplDeleteSubscription(private val userId: String) :
    (UserProfileComponent) -> Observable<Any> {

    override fun invoke(it: UserProfileComponent) =
        (it.liveUserProfileService.deleteNotificationSubscription(userId))
}
