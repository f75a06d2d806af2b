/*
 * The shop's opening hours in one place, whether it is open at a given moment (by default now, on
 * UK time), and the Open / Closed badge that Home shows.
 */
package com.example.dovecotetrading.location

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.dovecotetrading.ui.theme.ClosedRed
import com.example.dovecotetrading.ui.theme.OpenGreen
import java.util.Calendar
import java.util.TimeZone

/** When the shop is open. */
object ShopHours {
    /** Minutes after midnight from opening until closing, by Calendar day; a missing day is closed. */
    private val weekday = 9 * 60 until 17 * 60 + 30
    private val hours = mapOf(
        Calendar.MONDAY to weekday,
        Calendar.TUESDAY to weekday,
        Calendar.WEDNESDAY to weekday,
        Calendar.THURSDAY to weekday,
        Calendar.FRIDAY to weekday,
        Calendar.SATURDAY to weekday,
        Calendar.SUNDAY to (10 * 60 until 16 * 60),
    )

    fun isOpen(now: Calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"))): Boolean =
        hours[now.get(Calendar.DAY_OF_WEEK)]
            ?.contains(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) == true
}

/** "Open" in OpenGreen or "Closed" in ClosedRed, read from ShopHours when it composes. */
@Composable
fun ShopStatusBadge() {
    val open = ShopHours.isOpen()
    val colour = if (open) OpenGreen else ClosedRed
    Row(
        Modifier
            .background(Color.White.copy(alpha = 0.1f), CircleShape)
            .padding(horizontal = 14.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(10.dp).background(colour, CircleShape))
        Spacer(Modifier.width(8.dp))
        Text(if (open) "Open" else "Closed", color = colour, fontWeight = FontWeight.SemiBold)
    }
}
