/*
 * Holds shared composable lambdas for an empty row slot and the home and back icons, each built
 * once when the nested object is first used and then passed by reference to callers.
 */
package com.example.dovecotetrading.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Static @Composable singleton lambdas, hoisted out of the call sites so they are allocated once
// per process instead of once per composition.
internal object ComposableSingletons {
    object CommonKt {
        /**
         * Fills a required row slot, such as an action area, while drawing nothing.
         */
        val emptyRowContent: @Composable RowScope.() -> Unit = { }
        val homeIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.Home, contentDescription = "Home") }
        /**
         * The auto-mirrored arrow flips direction in right-to-left layouts.
         */
        val backIcon: @Composable () -> Unit =
            { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
    }
}
