package com.ralsavik.apiv3.userprofile

import com.ralsavik.base.di.Reader

/**
 * The reader and user id are captured once. Each invocation resolves the component afresh from its
 * argument.
 */
class LiveUserProfileViewModelUpdateSupportingFlatMap(
    private val reader: Reader<UserProfileComponent, UserProfileComponent>,
    private val userId: String
) : Function1<Any, Any> {

    // Resolves the component from the context, then runs the resulting reader with the same context.
    override fun invoke(arg: Any) =
        reader.run(arg as UserProfileComponent).profileRepository.addSupporting(userId)
            .run(arg)
}
