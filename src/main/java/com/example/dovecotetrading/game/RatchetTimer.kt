/*
 * Turns the wheel's angle, fed in each frame, into click decisions by remembering the last slice
 * seen and the time of the last click. Both are kept per instance, so one timer follows one wheel.
 */
package com.example.dovecotetrading.game

import kotlin.math.floor

/** Decides when the spinning wheel clicks: once each time it moves into a new
 *  slice, but never sooner than MIN_GAP_MILLIS after the previous click. */
class RatchetTimer(private val sliceAngle: Float) {
    /**
     * This starts as null, so the first frame never counts as a crossing.
     */
    private var lastSlice: Int? = null
    /**
     * Starting at minus the gap lets the first crossing click even at time 0.
     */
    private var lastClick = -MIN_GAP_MILLIS

    /** Call once per animation frame with the wheel's current angle and clock time:
     *  true exactly when the wheel has moved into another slice AND at least the
     *  minimum gap has passed since the last click. */
    fun clicksAt(angle: Float, nowMillis: Long): Boolean {
        // With sliceAngle 36, angle 100 gives slice 2, and floor puts angle -10 in slice -1.
        val slice = floor(angle / sliceAngle).toInt()
        val crossed = lastSlice != null && slice != lastSlice
        lastSlice = slice
        // Crossings that come inside the gap are dropped rather than queued, but lastSlice is
        // still updated.
        if (crossed && nowMillis - lastClick >= MIN_GAP_MILLIS) {
            lastClick = nowMillis
            return true
        }
        return false
    }

    private companion object {
        // shortest time between two clicks
        const val MIN_GAP_MILLIS = 45L
    }
}
