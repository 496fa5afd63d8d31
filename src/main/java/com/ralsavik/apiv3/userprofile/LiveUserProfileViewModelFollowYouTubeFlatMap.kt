package com.ralsavik.apiv3.userprofile

import com.ralsavik.base.di.Reader

/**
 * The argument is used twice, first to resolve the component and then as that reader's context.
 */
class LiveUserProfileViewModelFollowYouTubeFlatMap(
    private val reader: Reader<UserProfileComponent, UserProfileComponent>,
    private val userId: String
) : Function1<Any, Any> {

    // Resolves the component from the context, then runs the resulting reader with the same context.
    override fun invoke(arg: Any) =
        reader.run(arg as UserProfileComponent).profileRepository.followYouTube(userId)
            .run(arg)
}
