package com.ralsavik.apiv3.userprofile

import com.google.gson.annotations.SerializedName

/**
 * Gson fills this field by reflection from the JSON key "following".
 */
data class FollowApiData(
    @SerializedName("following")
    val following: Boolean
)
