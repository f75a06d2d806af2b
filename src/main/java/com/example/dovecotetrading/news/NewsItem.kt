/*
 * Immutable value holding one news entry's text, link and icon.
 */
package com.example.dovecotetrading.news

import androidx.compose.ui.graphics.vector.ImageVector

data class NewsItem(
    val title: String,
    val summary: String,
    val url: String,
    val icon: ImageVector,
)
