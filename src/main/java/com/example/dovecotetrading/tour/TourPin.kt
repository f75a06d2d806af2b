package com.example.dovecotetrading.tour

/**
 * A pin placed at ([x], [y]) on a tour spot's image, with a title and detail text.
 */
data class TourPin(
    val x: Float,
    val y: Float,
    val title: String,
    val detail: String,
    /** Optional page this pin links to. */
    val navigateTo: Int? = null,
)
