/*
 * Compresses a bitmap into a new in-memory stream, optionally recycling it afterwards.
 */
package app.network.api

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

internal fun Bitmap.compressToStream(
    quality: Int,
    format: Bitmap.CompressFormat,
    recycleOnFinish: Boolean
): ByteArrayOutputStream {
    return ByteArrayOutputStream().also {
        // Out-of-range quality throws IllegalArgumentException before any compression or
        // recycling.
        require(quality in 0..100)

        compress(format, quality, it)

        if (recycleOnFinish) {
            // Runs only after compress has read the pixels; the caller must not use the bitmap
            // after this.
            recycle()
        }
    }
}
