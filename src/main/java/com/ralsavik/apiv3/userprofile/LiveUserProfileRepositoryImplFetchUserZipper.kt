/*
 * Merges the profile model and both follow responses into one LiveUserProfileResponse for
 * Observable.zip.
 */
package com.ralsavik.apiv3.userprofile

import io.reactivex.functions.Function3

internal object LiveUserProfileRepositoryImplFetchUserZipper :
    Function3<LiveUserProfileModel, FollowApiResponse, FollowApiResponse, LiveUserProfileResponse> {

    /**
     * Argument order matches the zip sources: profile, then Twitter, then YouTube.
     */
    override fun apply(
        liveUserProfileModel: LiveUserProfileModel,
        twitterResponse: FollowApiResponse,
        youTubeResponse: FollowApiResponse
    ) = LiveUserProfileResponse(liveUserProfileModel, twitterResponse?.data, youTubeResponse?.data)
}
