package com.example.dovecotetrading.tour

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Capture-free composable lambdas used by the shop tour screen.
 */
internal object ComposableSingletons {

    /** Icon for the product list button. */
    val productListIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.List,
            contentDescription = "Product list",
        )
    }

    /** Hint shown at the bottom of the panorama. */
    val dragHint: @Composable AnimatedVisibilityScope.() -> Unit = {
        Text(
            text = "Drag to look around · tap a pin",
            modifier = Modifier
                .padding(bottom = 28.dp)
                .background(
                    color = Color.Black.copy(alpha = 0.55f),
                    shape = CircleShape,
                )
                .padding(
                    horizontal = 14.dp,
                    vertical = 8.dp,
                ),
            color = Color.White,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
