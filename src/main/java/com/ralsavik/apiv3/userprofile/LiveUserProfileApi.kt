/*
 * Declares the live-user-profile operations, each keyed by a String id, and each returning a
 * Reader over UserProfileComponent that wraps an Observable.
 */
package com.ralsavik.apiv3.userprofile

import com.ralsavik.base.di.Reader
import io.reactivex.Observable

interface LiveUserProfileApi {

  /**
   * Only this call has a typed result, a LiveUserProfileResponse holding the profile plus nullable
   * Twitter and YouTube follow data.
   */
  fun getLiveUserProfile(id: String): Reader<UserProfileComponent, Observable<LiveUserProfileResponse>>

  fun followTwitter(id: String): Reader<UserProfileComponent, Observable<Any>>

  fun removeFollowTwitter(id: String): Reader<UserProfileComponent, Observable<Any>>

  fun subscribe(id: String): Reader<UserProfileComponent, Observable<Any>>

  fun unsubscribe(id: String): Reader<UserProfileComponent, Observable<Any>>

  fun addSupporting(id: String): Reader<UserProfileComponent, Observable<Any>>

  fun deleteSupporting(id: String): Reader<UserProfileComponent, Observable<Any>>

  fun followYouTube(id: String): Reader<UserProfileComponent, Observable<Any>>

  fun removeFollowYouTube(id: String): Reader<UserProfileComponent, Observable<Any>>
}
