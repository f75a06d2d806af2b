package com.example.dovecotetrading.tour

/**
 * A single panorama location in the virtual tour: its [drawableRes] resource, the image size, the
 * angle the image spans and the pins placed on it.
 */
data class TourSpot(
    val title: String,
    val drawableRes: Int,
    val imageWidth: Float,
    val imageHeight: Float,
    val spanDegrees: Float,
    /** Vertical position of the panorama's horizon. */
    val horizon: Float,
    val pins: List<TourPin>,
)
