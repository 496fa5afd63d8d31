/*
 * Pairs an H.264 encode mode with a quality value.
 */
package com.ralsavik.domainmodule.infra.live

data class H264Settings(
  val encodeMode: H264EncodeMode,
  val quality: Int
)
