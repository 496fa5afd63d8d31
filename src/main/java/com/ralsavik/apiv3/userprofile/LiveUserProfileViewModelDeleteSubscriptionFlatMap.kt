package com.ralsavik.apiv3.userprofile

import com.ralsavik.base.di.Reader

/**
 * Holds no state beyond its constructor arguments, so one instance can serve every emission.
 */
class LiveUserProfileViewModelDeleteSubscriptionFlatMap(
    private val reader: Reader<UserProfileComponent, UserProfileComponent>,
    private val userId: String
) : Function1<Any, Any> {

    // Resolves the component from the context, then runs the resulting reader with the same context.
    override fun invoke(arg: Any) =
        reader.run(arg as UserProfileComponent).profileRepository.unsubscribe(userId)
            .run(arg)
}
