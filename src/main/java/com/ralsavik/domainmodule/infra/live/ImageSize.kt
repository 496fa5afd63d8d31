/*
 * Holds an image width and height, printed as Image(width=..., height=...).
 */
package com.ralsavik.domainmodule.infra.live

data class ImageSize(
    val width: Int,
    val height: Int
) {
  override fun toString(): String = "Image(width=$width, height=$height)"
}
