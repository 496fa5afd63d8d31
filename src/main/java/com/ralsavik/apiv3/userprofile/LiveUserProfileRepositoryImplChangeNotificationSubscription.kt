/*
 * Wraps the notification-subscription PUT as a function that runs against whichever
 * UserProfileComponent it receives.
 */
package com.ralsavik.apiv3.userprofile

import io.reactivex.Observable

internal class LiveUserProfileRepositoryImplChangeNotificationSubscription(private val userId: String) :
    (UserProfileComponent) -> Observable<Any> {

    override fun invoke(it: UserProfileComponent) =
        (it.liveUserProfileService.putNotificationSubscription(userId))
}
