package com.ralsavik.apiv3.userprofile

import com.ralsavik.base.di.Reader

/**
 * The argument must work as the context for both readers, because the same value is passed twice.
 */
class LiveUserProfileViewModelDeleteSupportingFlatMap(
    private val reader: Reader<UserProfileComponent, UserProfileComponent>,
    private val userId: String
) : Function1<Any, Any> {

    // Resolves the component from the context, then runs the resulting reader with the same context.
    override fun invoke(arg: Any) =
        reader.run(arg as UserProfileComponent).profileRepository.deleteSupporting(userId)
            .run(arg)
}
