/*
 * Picks the first supported size that matches exactly. Otherwise it picks the narrowest supported
 * size covering both dimensions, then the preferred video size, then the current size; list
 * entries narrower than 320 are never chosen.
 */
package com.ralsavik.streaming.recoder.camera

import android.hardware.Camera

internal object PreviewSizeSelector : (Camera, Int, Int) -> Camera.Size {
    override fun invoke(camera: Camera, width: Int, height: Int): Camera.Size {
        val previewSizes = camera.parameters.supportedPreviewSizes

        val exactSize = previewSizes
            .firstOrNull { it.width == width && it.height == height && it.width >= 320 }
        exactSize?.let { return it }

        // Example: a 1280x720 request against 1920x1080, 1280x960 and 640x480 finds no exact
        // match, keeps the first two, and picks 1280x960.
        val largerPreviewSizes = previewSizes
            .filter { it.width >= width && it.height >= height && it.width >= 320 }

        return largerPreviewSizes
            .sortedWith(WidthComparator())
            .firstOrNull()// find smallest existing
            ?: camera.parameters.preferredPreviewSizeForVideo
            ?: camera.parameters.previewSize
    }
}
