package com.ralsavik.apiv3.userprofile

import com.ralsavik.base.di.Reader

/**
 * Both runs take the same argument, so it must satisfy the component reader and the service's
 * reader.
 */
class LiveUserProfileViewModelUpdateSubscriptionFlatMap(
    private val reader: Reader<UserProfileComponent, UserProfileComponent>,
    private val userId: String
) : Function1<Any, Any> {

    // Resolves the component from the context, then runs the resulting reader with the same context.
    override fun invoke(arg: Any) =
        reader.run(arg as UserProfileComponent).profileRepository.subscribe(userId)
            .run(arg)
}
