package com.ralsavik.apiv3.userprofile

import com.ralsavik.base.di.Reader

/**
 * The result type is erased to Any. Callers cast it to whatever the inner reader produces.
 */
class LiveUserProfileViewModelRemoveFollowYouTubeFlatMap(
    private val reader: Reader<UserProfileComponent, UserProfileComponent>,
    private val userId: String
) : Function1<Any, Any> {

    // Resolves the component from the context, then runs the resulting reader with the same context.
    override fun invoke(arg: Any) =
        reader.run(arg as UserProfileComponent).profileRepository.removeFollowYouTube(userId)
            .run(arg)
}
