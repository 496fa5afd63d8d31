/*
 * Declares the raw user-profile calls by String id: reads of the live user and of Twitter and
 * YouTube follow data, plus put and delete pairs for Twitter, YouTube, notification subscription
 * and supporting.
 */
package com.ralsavik.apiv3.userprofile

import io.reactivex.Observable

/**
 * Only getFollowingTwitter and getFollowingYouTube return a typed body; every other call uses Observable<Any>.
 */
interface UserProfileApi {
  fun getFollowingTwitter(id: String): Observable<FollowApiResponse>
  /**
   * This call is typed as well; its body maps to LiveUserResponse.
   */
  fun getLiveUser(id: String): Observable<LiveUserResponse>
  fun putFollowingTwitter(id: String): Observable<Any>
  fun getFollowingYouTube(id: String): Observable<FollowApiResponse>
  fun deleteFollowingTwitter(id: String): Observable<Any>
  fun putNotificationSubscription(id: String): Observable<Any>
  fun deleteNotificationSubscription(id: String): Observable<Any>
  fun putSupporting(id: String): Observable<Any>
  fun deleteSupporting(id: String): Observable<Any>
  fun putFollowingYouTube(id: String): Observable<Any>
  fun deleteFollowingYouTube(id: String): Observable<Any>
}
