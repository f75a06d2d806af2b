/*
 * Draws one news entry as a translucent card whose whole surface is the tap target, handing the
 * same item back to onOpen so the caller decides what opening means. Inside, a padded row puts a
 * fixed-size icon beside a column of title and dimmer summary.
 */
package com.example.dovecotetrading.news

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** A card with the item's icon, title and summary; a tap calls onOpen with the item. */
@Composable
fun NewsItemCard(item: NewsItem, onOpen: (NewsItem) -> Unit) {
    // The Card's own onClick makes the whole card clickable, not just its text.
    Card(
        onClick = { onOpen(item) },
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.08f), contentColor = Color.White),
    ) {
        Row(
            Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // contentDescription is null, so accessibility services skip the icon and read only
            // the title and summary.
            Icon(item.icon, contentDescription = null, modifier = Modifier.size(28.dp))
            Column {
                Text(item.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                // 75% white marks the summary as secondary to the title above it.
                Text(item.summary, color = Color.White.copy(alpha = 0.75f), style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
