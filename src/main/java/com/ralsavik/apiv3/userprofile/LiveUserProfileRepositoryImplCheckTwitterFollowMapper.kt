/*
 * Unwraps a FollowApiResponse to its data payload for use in Observable.map.
 */
package com.ralsavik.apiv3.userprofile

import io.reactivex.functions.Function

internal object LiveUserProfileRepositoryImplCheckTwitterFollowMapper : Function<FollowApiResponse, FollowApiData> {
    override fun apply(it: FollowApiResponse) = it.data
}
