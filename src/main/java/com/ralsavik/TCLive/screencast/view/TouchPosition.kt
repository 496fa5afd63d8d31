/*
 * Holds an immutable screen point with a Euclidean distance and a component-wise difference. The
 * drag listener uses the distance for click detection and the difference for movement deltas.
 */
package com.ralsavik.TCLive.screencast.view

import kotlin.math.pow
import kotlin.math.sqrt

internal data class TouchPosition(val x: Float, val y: Float) {

    companion object {
        val zero = TouchPosition(0f, 0f)
    }

    fun distanceTo(target: TouchPosition): Float {
        // The distance is computed in double precision and then narrowed. Example: from (0, 0) to
        // (3, 4) it is 5.
        return sqrt((target.x - x).toDouble().pow(2.0) + (target.y - y).toDouble().pow(2.0)).toFloat()
    }

    operator fun minus(position: TouchPosition): TouchPosition {
        // Example: (5, 7) minus (2, 3) gives (3, 4).
        return TouchPosition(x - position.x, y - position.y)
    }

    override fun toString(): String {
        return "Position(x=$x, y=$y)"
    }
}
