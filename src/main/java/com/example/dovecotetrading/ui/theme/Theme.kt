/*
 * Brand colours feed a fixed dark Material 3 colour scheme, which the theme composable passes to
 * MaterialTheme together with the shared Typography for all wrapped content. Colour roles the
 * scheme leaves unset keep darkColorScheme's defaults.
 */
package com.example.dovecotetrading.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// ── Brand palette ─────────────────────────────────────────────────────

val BrandNavy    = Color(0xFF243745)
/**
 * These colours sit outside the colour scheme, so components read them directly rather than
 * through MaterialTheme.colorScheme.
 */
val BrandGold    = Color(0xFFD9A640)
val OpenGreen    = Color(0xFF34C759)
val ClosedRed    = Color(0xFFFF3B30)
/**
 * ErrorRed also fills the scheme's error role, so colorScheme.error and this value match.
 */
val ErrorRed     = Color(0xFFFF6B6B)

// ── Dark colour-scheme ────────────────────────────────────────────────

private val DovecoteColors = darkColorScheme(
    // Primary
    primary                = Color.White,
    onPrimary              = BrandNavy,

    // Secondary
    secondary              = Color.White,
    onSecondary            = BrandNavy,

    // Surfaces
    background             = BrandNavy,
    onBackground           = Color.White,
    surface                = BrandNavy,
    onSurface              = Color.White,
    surfaceVariant         = Color(0xFF2F4556),
    onSurfaceVariant       = Color(0xFFD5DCE2),

    // Error
    error                  = ErrorRed,

    // Containers
    surfaceContainerHigh   = Color(0xFF2F4556),
)

// ── Theme composable ──────────────────────────────────────────────────

@Composable
fun DovecoteTradingTheme(content: @Composable () -> Unit) {
    // The theme always uses the dark scheme, because no light variant or system setting is
    // checked.
    MaterialTheme(
        colorScheme = DovecoteColors,
        typography  = Typography,
        content     = content
    )
}
