package com.ralsavik.apiv3.userprofile

import com.ralsavik.base.di.Reader

/**
 * The user id is fixed at construction, and only the context changes between calls.
 */
class LiveUserProfileViewModelFollowTwitterFlatMap(
    private val reader: Reader<UserProfileComponent, UserProfileComponent>,
    private val userId: String
) : Function1<Any, Any> {

    // Resolves the component from the context, then runs the resulting reader with the same context.
    override fun invoke(arg: Any) =
        reader.run(arg as UserProfileComponent).profileRepository.followTwitter(userId)
            .run(arg)
}
