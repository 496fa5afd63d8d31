/*
 * Tests whether a screen point falls inside a view's on-screen bounds, edges included, and whether
 * the view currently has a parent.
 */
package com.ralsavik.TCLive.support

import android.view.View

fun View.containsScreenPoint(x: Int, y: Int): Boolean {
    val location = IntArray(2)
    getLocationOnScreen(location)
    val viewX = location[0]
    val viewY = location[1]
    return x in viewX..(viewX + width) && y in viewY..(viewY + height)
}

fun View.isAttached(): Boolean {
    return parent != null
}

fun View.isDetached(): Boolean {
    return parent == null
}
