/*
 * Maps a cylindrical panorama image onto a pinhole view and keeps yaw, pitch and field of view
 * inside the image. The constructor derives the angular extents once, and maxFov shrinks until
 * some pitch fits. Gestures go through move, which calls clamp. project and pinPosition turn image
 * coordinates into screen pixels for a clamped Look.
 */
package com.example.dovecotetrading.tour

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

/**
 * Pinhole camera that looks around one panorama spot.
 *
 * [Look.pitch] is the absolute direction's elevation: 0 = horizon, positive
 * = up, negative = down.
 */
internal class PanoramaCamera(
    private val spot: TourSpot,
    private val width: Float,
    private val height: Float,
) {
    data class Look(val yaw: Float, val pitch: Float, val fov: Float)

    val span = spot.spanDegrees * PI.toFloat() / 180f
    /**
     * Image height on a unit-radius cylinder, in span's units. For example, span π and a 2:1 image
     * give about 1.57, so horizon 0.5 yields top and bottom angles of atan(0.785) ≈ 0.67 rad.
     */
    private val wallHeight = span * spot.imageHeight / spot.imageWidth
    private val topAngle = atan(wallHeight * spot.horizon)
    private val bottomAngle = atan(wallHeight * (1f - spot.horizon))
    private val aspect = width / height
    /** Panoramas spanning more than 2.9 rad get no side limit on yaw-dependent pitch. */
    private val wide = span > 2.9f

    val maxFov: Float = run {
        var fov = minOf(
            (topAngle + bottomAngle) * 0.98f,
            if (wide) 10f else 2f * atan(tan(span / 2f) * 0.98f / aspect),
        )
        // shrink until the pitch range is no longer empty
        while (pitchLimits(fov).let { (lo, hi) -> lo > hi }) fov *= 0.98f
        fov
    }

    private val minFov = minOf(0.45f, maxFov)

    fun start() = clamp(Look(0f, (topAngle - bottomAngle) / 2f, maxFov))

    fun clamp(look: Look): Look {
        val fov = look.fov.coerceIn(minFov, maxFov)
        val (minPitch, maxPitch) = pitchLimits(fov)
        // maxOf stops coerceIn from throwing when the pitch range is empty.
        val pitch = look.pitch.coerceIn(minPitch, maxOf(minPitch, maxPitch))
        // Yaw moves only until the view's widest edge at this pitch meets the panorama's side; 0
        // pins it to the centre.
        val maxYaw = maxOf(0f, span / 2f - halfWidthAngle(pitch, fov))
        return Look(look.yaw.coerceIn(-maxYaw, maxYaw), pitch, fov)
    }

    private fun pitchLimits(fov: Float): Pair<Float, Float> {
        val sideLimit = if (wide) {
            10f
        } else {
            // Tilting widens the view's footprint, and steepest is the tilt where it reaches the
            // side edge. It is 0 when the view is already too wide.
            val steepest = acos((sin(fov / 2f) * aspect / tan(span / 2f)).coerceAtMost(1f))
            maxOf(0f, steepest - fov / 2f)
        }
        return (fov / 2f - bottomAngle).coerceAtLeast(-sideLimit) to
            (topAngle - fov / 2f).coerceAtMost(sideLimit)
    }

    fun move(look: Look, dx: Float, dy: Float, zoom: Float): Look {
        val fov = (look.fov / zoom.coerceAtLeast(0.01f)).coerceIn(minFov, maxFov)
        // Drag speed follows zoom: fov 1.0 on a 1000 px tall view gives 0.001 rad per pixel.
        val radiansPerPixel = fov / height
        return clamp(
            Look(
                yaw = look.yaw - dx * radiansPerPixel,
                pitch = look.pitch + dy * radiansPerPixel,
                fov = fov,
            ),
        )
    }

    /** Widest yaw offset visible at [pitch] in a pinhole view. */
    private fun halfWidthAngle(pitch: Float, fov: Float): Float {
        val t = tan(fov / 2f)
        val denom = cos(pitch) - sin(abs(pitch)) * t
        // denom falls as the view tilts, widening its reach at the top or bottom edge; the 0.05
        // floor keeps it positive near vertical.
        return atan(aspect * t / maxOf(0.05f, denom))
    }

    /** Projects panorama coordinate (u 0..1, v 0..1) to screen px; writes into [out] at [at]. */
    fun project(look: Look, u: Float, v: Float, out: FloatArray, at: Int) {
        val yawLimit = halfWidthAngle(look.pitch, look.fov)
        // Points far outside the view are pulled to just beyond its edge, so their screen
        // positions stay near it.
        val lon = ((u - 0.5f) * span - look.yaw).coerceIn(-(yawLimit + 0.15f), yawLimit + 0.15f)
        val lat = (spot.horizon - v) * wallHeight

        val latX = cos(lon)
        val depth = cos(look.pitch) * latX + sin(look.pitch) * lat
        val up = cos(look.pitch) * lat - sin(look.pitch) * latX
        val focal = height / 2f / tan(look.fov / 2f)
        out[at] = width / 2f + sin(lon) * focal / depth
        out[at + 1] = height / 2f - focal * up / depth
    }

    /** Screen position of [pin] in the current view, or null when it is outside the view. */
    fun pinPosition(look: Look, pin: TourPin): Pair<Float, Float>? {
        val u = pin.x / spot.imageWidth
        val lon = (u - 0.5f) * span - look.yaw
        if (abs(lon) > halfWidthAngle(look.pitch, look.fov) + 0.1f) return null
        val out = FloatArray(2)
        project(look, u, pin.y / spot.imageHeight, out, 0)
        // Only the vertical bound is checked here; the lon test already covered the horizontal
        // one.
        return if (out[1] in 0f..height) out[0] to out[1] else null
    }
}
