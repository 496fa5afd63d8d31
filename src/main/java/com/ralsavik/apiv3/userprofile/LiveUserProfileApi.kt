package com.ralsavik.apiv3.userprofile

import com.ralsavik.base.di.Reader
import io.reactivex.n

/**
 * Each call returns a Reader over UserProfileComponent, so a component must be supplied before the
 * n is obtained.
 */
interface LiveUserProfileApi {

  /**
   * Yields the assembled LiveUserProfileResponse, not the raw LiveUserResponse.
   */
  fun getLiveUserProfile(id: String): Reader<UserProfileComponent, n<LiveUserProfileResponse>>

  fun linkTwitter(id: String): Reader<UserProfileComponent, n<Any>>

  fun unlinkTwitter(id: String): Reader<UserProfileComponent, n<Any>>

  fun subscribe(id: String): Reader<UserProfileComponent, n<Any>>

  fun unsubscribe(id: String): Reader<UserProfileComponent, n<Any>>

  fun addSupporting(id: String): Reader<UserProfileComponent, n<Any>>

  fun deleteSupporting(id: String): Reader<UserProfileComponent, n<Any>>

  fun block(id: String): Reader<UserProfileComponent, n<Any>>

  fun unblock(id: String): Reader<UserProfileComponent, n<Any>>
}
