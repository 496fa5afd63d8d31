/*
 * Supplies the profile service and repository that the function objects read.
 */
package com.ralsavik.apiv3.userprofile

interface UserProfileComponent {

    val liveUserProfileService: UserProfileApi

    val profileRepository: LiveUserProfileApi
}
