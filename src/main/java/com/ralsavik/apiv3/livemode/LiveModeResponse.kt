/*
 * One entry in the live modes list, holding identifiers and display text, per-network params,
 * camera requirements, live type, selectability and a video format string.
 */
package com.ralsavik.apiv3.livemode

import com.google.gson.annotations.SerializedName

/**
 * Several JSON keys differ from their Kotlin names, so renaming a server key means editing its
 * annotation.
 */
data class LiveModeResponse(
		@SerializedName("code")
		val code: String,
		@SerializedName("name")
		val name: String,
		@SerializedName("desc")
		val description: String,
		@SerializedName("subtitle")
		val subTitle: String,
		@SerializedName("params")
		val params: LiveModeParamsResponse,
		@SerializedName("requirecamera")
		val isRequireCamera: Boolean,
		@SerializedName("requirerestartcamera")
		val requireRestartCamera: Boolean,
		@SerializedName("livetype")
		val liveType: Int,
		@SerializedName("selectable")
		val isSelectable: Boolean,
		@SerializedName("vformat")
		val vformat: String
)
