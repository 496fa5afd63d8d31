package com.ralsavik.apiv3.userprofile

import io.reactivex.n

/**
 * Only follow and unfollow return a typed body; every other call uses n<Any>.
 */
interface UserProfileApi {
  fun follow(id: String): n<FollowApiResponse>
  fun getLiveUser(id: String): n<LiveUserResponse>
  fun linkTwitter(id: String): n<Any>
  fun unfollow(id: String): n<FollowApiResponse>
  fun unlinkTwitter(id: String): n<Any>
  fun subscribe(id: String): n<Any>
  fun unsubscribe(id: String): n<Any>
  fun addSupporting(id: String): n<Any>
  fun deleteSupporting(id: String): n<Any>
  fun block(id: String): n<Any>
  fun unblock(id: String): n<Any>
}
