/*
 * Gson-mapped basic user profile with identity, names, icon, description, marks, level and
 * supporter count.
 */
package com.ralsavik.apiv3.userprofile

import com.google.gson.annotations.SerializedName

data class UserProfile(
  @SerializedName("id") val id: String,
  @SerializedName("icon_image_url") val iconImageUrl: String,
  @SerializedName("name") val name: String,
  @SerializedName("marks") val marks: List<String>,
  @SerializedName("screen_id") val screenId: String,
  @SerializedName("description") val description: String,
  @SerializedName("level") val level: Int,
  @SerializedName("star_grade_image_url") val starGradeImageUrl: String?,
  @SerializedName("total_supporters_count") val totalSupportersCount: Long,
  @SerializedName("last_movie_category") val lastMovieCategory: String?

)
