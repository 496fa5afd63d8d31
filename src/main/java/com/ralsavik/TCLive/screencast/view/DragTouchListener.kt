/*
 * Turns raw touch events on a view into either a drag or a click. A press records its start point.
 * Each later non-up event reports the movement since the previous event. A release close to the
 * start point clicks the listed views lying under the finger.
 */
package com.ralsavik.TCLive.screencast.view

import android.view.MotionEvent
import android.view.View
import com.ralsavik.TCLive.support.containsScreenPoint

/**
 * Clicks are dispatched by screen hit-testing rather than normal touch dispatch, so the listed
 * views get clicks even when this listener consumes the events for a view that covers them.
 */
internal class DragTouchListener(
        private val clickableViews: List<View>,
        private val clickThreshold: Float = 30f,
        private val moveListener: (x: Float, y: Float) -> Unit
) : View.OnTouchListener {

    private var downPosition = TouchPosition.zero
    private var lastPosition = TouchPosition.zero

    /**
     * Raw (screen) coordinates are used, so deltas stay stable even when the dragged window itself
     * moves under the finger.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val position = TouchPosition(event.rawX, event.rawY)

        when (event.action) {
            // Resetting both positions here keeps the first move delta from being measured against
            // the previous gesture's end point.
            MotionEvent.ACTION_DOWN -> {
                downPosition = position
                lastPosition = position
            }
            MotionEvent.ACTION_UP -> {
                // Example: down at (100, 200) and up at (110, 220) gives a distance of about 22.4,
                // which is below the default 30, so it counts as a click.
                if (position.distanceTo(downPosition) < clickThreshold) {
                    val hitViews = clickableViews.filter {
                        it.containsScreenPoint(event.rawX.toInt(), event.rawY.toInt())
                    }
                    for (hitView in hitViews) {
                        hitView.performClick()
                    }
                }
            }
            else -> {
                moveListener(
                        (position - lastPosition).x,
                        (position - lastPosition).y
                )
                lastPosition = position
            }
        }

        // Every event is consumed, so the view never runs its own click or long-press handling.
        return true
    }

}
