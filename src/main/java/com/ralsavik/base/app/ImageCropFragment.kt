/*
 * An empty fragment whose nested Callback interface declares no methods.
 */
package com.ralsavik.base.app

import androidx.fragment.app.Fragment

class ImageCropFragment : Fragment() {
    interface Callback
}
