/*
 * Unwraps a LiveUserResponse to its LiveUserProfileModel payload for Observable.map.
 */
package com.ralsavik.apiv3.userprofile

import io.reactivex.functions.Function

internal object LiveUserProfileRepositoryImplFetchUserMapper : Function<LiveUserResponse, LiveUserProfileModel> {
    override fun apply(it: LiveUserResponse) = it.data
}
