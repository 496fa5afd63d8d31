/*
 * Casts the fragment's current host activity to Callback on every call, so the cast throws if the
 * activity is absent or does not implement it.
 */
package com.ralsavik.base.app

internal class ImageCropFragmentCallback(private val fragment: ImageCropFragment): () -> ImageCropFragment.Callback {
    override fun invoke(): ImageCropFragment.Callback = fragment.activity as ImageCropFragment.Callback
}
