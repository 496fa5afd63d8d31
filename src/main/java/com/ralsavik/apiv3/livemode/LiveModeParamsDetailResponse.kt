/*
 * Holds one network profile's streaming settings as decoded by Gson. These are the frame cap,
 * sound quality and sample mode, motion and fps flags, movie and image size, and bitrates for VP8,
 * H.264, Opus and AAC.
 */
package com.ralsavik.apiv3.livemode

import com.google.gson.annotations.SerializedName

/**
 * Values arrive as raw numbers and strings, and this class checks no units or ranges. A key
 * missing from the JSON leaves its field at Gson's null or zero.
 */
data class LiveModeParamsDetailResponse(
		@SerializedName("maxframe")
		val maxFrame: Int,
		@SerializedName("soundquality")
		val soundQuality: String,
		@SerializedName("soundkhzmode")
		val soundKhzMode: Int,
		@SerializedName("motionfirst")
		val isMotionFirst: Boolean,
		@SerializedName("lockfps")
		val isLockFps: Boolean,
		@SerializedName("moviewidth")
		val movieWidth: Int,
		@SerializedName("movieheight")
		val movieHeight: Int,
		@SerializedName("imagesize")
		val imageSize: Int,
		@SerializedName("vp8bitrate")
		val vp8BitRate: Int,
		@SerializedName("h264bitrate")
		val h264BitRate: Int,
		@SerializedName("h264maxbitrate")
		val h264MaxBitRate: Int,
		@SerializedName("h264encodemode")
		val h264EncodeMode: String,
		@SerializedName("h264quality")
		val h264Quality: Int,
		@SerializedName("opusbitrate")
		val opusBitRate: Int,
		@SerializedName("opusstereobitrate")
		val opusStereoBitRate: Int,
		@SerializedName("aacbitrate")
		val aacBitRate: Int,
		@SerializedName("aacstereobitrate")
		val aacStereoBitRate: Int,
		@SerializedName("super")
		val isSuper: Boolean
)
