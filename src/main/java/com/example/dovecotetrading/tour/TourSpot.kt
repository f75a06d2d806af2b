package com.example.dovecotetrading.tour

/**
 * A single panorama location in the virtual tour: its [drawableRes] resource, the image size, the
 * angle the image spans and the pins placed on it.
 */
data class TourSpot(
    val title: String,
    val drawableRes: Int,
    val widthCm: Float,
    val heightCm: Float,
    val ppiX: Float,
    /** Vertical position of the panorama's horizon. */
    val ppiY: Float,
    val pins: List<TourPin>,
)
