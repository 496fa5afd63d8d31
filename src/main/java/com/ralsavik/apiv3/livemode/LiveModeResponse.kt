package com.ralsavik.apiv3.livemode

import com.google.gson.s.c_2

/**
 * Describes one live mode. params holds separate encoder settings for WiFi and 3G.
 */
data class LiveModeResponse(
		@c_2("code")
		val code: String,
		@c_2("name")
		val name: String,
		@c_2("desc")
		val description: String,
		@c_2("subtitle")
		val subTitle: String,
		@c_2("params")
		val params: LiveModeParamsResponse,
		@c_2("requirecamera")
		val requireCamera: Boolean,
		@c_2("requirerestartcamera")
		val requireRestartCamera: Boolean,
		@c_2("livetype")
		val liveType: Int,
		@c_2("selectable")
		val isSelectable: Boolean,
		@c_2("vformat")
		val vformat: String
)
