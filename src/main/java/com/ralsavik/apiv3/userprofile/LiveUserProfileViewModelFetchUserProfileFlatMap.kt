package com.ralsavik.apiv3.userprofile

import com.ralsavik.base.di.Reader

/**
 * Typed Any to Any, so callers must cast the result. The context type is not checked at compile
 * time.
 */
class LiveUserProfileViewModelFetchUserProfileFlatMap(
    private val reader: Reader<UserProfileComponent, UserProfileComponent>,
    private val userId: String
) : Function1<Any, Any> {

    // Resolves the component from the context, then runs the resulting reader with the same context.
    override fun invoke(model: Any) =
        reader.run(model as UserProfileComponent).profileRepository.getLiveUserProfile(userId)
            .run(model)
}
