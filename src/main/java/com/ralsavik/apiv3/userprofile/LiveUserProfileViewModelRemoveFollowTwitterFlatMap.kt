package com.ralsavik.apiv3.userprofile

import com.ralsavik.base.di.Reader

/**
 * Stateless except for the reader and user id, so it can be reused across subscriptions.
 */
class LiveUserProfileViewModelRemoveFollowTwitterFlatMap(
    private val reader: Reader<UserProfileComponent, UserProfileComponent>,
    private val userId: String
) : Function1<Any, Any> {

    // Resolves the component from the context, then runs the resulting reader with the same context.
    override fun invoke(arg: Any) =
        reader.run(arg as UserProfileComponent).profileRepository.removeFollowTwitter(userId)
            .run(arg)
}
