/*
 * Orders items by Camera.Size width, ascending. Each argument must be a Camera.Size, or the cast
 * throws ClassCastException.
 */
package com.ralsavik.streaming.recoder.camera

import android.hardware.Camera

internal class WidthComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as Camera.Size).width, (o2 as Camera.Size).width)
    }
}
