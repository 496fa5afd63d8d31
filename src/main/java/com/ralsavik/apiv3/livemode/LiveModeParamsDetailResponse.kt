package com.ralsavik.apiv3.livemode

import com.google.gson.s.c_2

/**
 * Encoder settings for one connection type. Bitrates are split by codec, and opus and aac each
 * have a separate stereo field.
 */
data class LiveModeParamsDetailResponse(
		@c_2("maxframe")
		val maxFrame: Int,
		@c_2("soundquality")
		val soundQuality: String,
		@c_2("soundkhzmode")
		val soundKhzMode: Int,
		@c_2("motionfirst")
		val isMotionFirst: Boolean,
		@c_2("lockfps")
		val isLockFps: Boolean,
		@c_2("moviewidth")
		val movieWidth: Int,
		@c_2("movieheight")
		val movieHeight: Int,
		@c_2("imagesize")
		val imageSize: Int,
		@c_2("vp8bitrate")
		val vp8BitRate: Int,
		@c_2("h264bitrate")
		val h264BitRate: Int,
		@c_2("h264maxbitrate")
		val h264MaxBitRate: Int,
		@c_2("h264encodemode")
		val h264EncodeMode: String,
		@c_2("h264quality")
		val h264Quality: Int,
		@c_2("opusbitrate")
		val opusBitRate: Int,
		@c_2("opusstereobitrate")
		val opusStereoBitRate: Int,
		@c_2("aacbitrate")
		val aacBitRate: Int,
		@c_2("aacstereobitrate")
		val aacStereoBitRate: Int,
		@c_2("super")
		val isSuper: Boolean
)
