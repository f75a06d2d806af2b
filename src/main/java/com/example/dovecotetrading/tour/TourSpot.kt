package com.example.dovecotetrading.tour

/**
 * A single panorama location in the virtual tour: its [image] resource, the image size, the
 * angle the image spans and the pins placed on it.
 */
data class TourSpot(
    val name: String,
    val image: Int,
    val imageWidth: Float,
    val imageHeight: Float,
    val spanDegrees: Float,
    /** Vertical position of the panorama's horizon. */
    val horizon: Float,
    val pins: List<TourPin>,
)
