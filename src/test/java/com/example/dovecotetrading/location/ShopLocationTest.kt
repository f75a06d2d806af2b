/*
 * Checks the shop location screen and the opening-hours rule. The screen test reads what was
 * handed to the WebView through Robolectric's shadow and ends the load by calling the WebView
 * client itself. It then presses Drive, Walk and Call and reads the intents they start, in order.
 * The hours test probes the edges of ShopHours.isOpen with calendars set to chosen weekdays and
 * times.
 */
package com.example.dovecotetrading.location

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.dovecotetrading.MainActivity
import com.example.dovecotetrading.webView
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ShopLocationTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun theMapLoadsAndDriveWalkAndCallOpenOutside() {
        rule.onNodeWithText("Shop Location").performClick()
        rule.onNodeWithText("Loading map…").assertExists()
        rule.onNodeWithText("Example Supply Co.").assertExists()
        rule.onNodeWithText("1 Sample Street\nTestford\nUK").assertExists()
        val webView = rule.activity.webView()
        val map = shadowOf(webView).lastLoadDataWithBaseURL
        assertEquals("https://www.shop.example/", map.baseUrl)
        // The name and address are joined with commas and percent-encoded, with spaces as %20,
        // into the map query.
        assertTrue(map.data.contains("https://maps.google.com/maps?q=Example%20Supply%20Co%2C%201%20Sample%20Street%2C%20Testford%2C%20UK"))
        // Robolectric loads no page, so onPageFinished is called on the UI thread to end the
        // loading state.
        rule.runOnUiThread { webView.webViewClient.onPageFinished(webView, "https://www.shop.example/") }
        rule.onNodeWithText("Loading map…").assertDoesNotExist()

        val started = shadowOf(rule.activity.application)
        rule.onNodeWithText("Drive").performClick()
        // nextStartedActivity takes intents off a queue, so each later read sees the next button's
        // intent.
        val drive = started.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, drive.action)
        assertEquals(
            "https://www.google.com/maps/dir/?api=1&destination=Example%20Supply%20Co%2C%201%20Sample%20Street%2C%20Testford%2C%20UK&travelmode=driving",
            drive.dataString,
        )
        rule.onNodeWithText("Walk").performClick()
        assertTrue(started.nextStartedActivity.dataString!!.endsWith("&travelmode=walking"))
        rule.onNodeWithText("Call").performClick()
        val call = started.nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        // ACTION_DIAL opens the dialler with the number filled in and needs no call permission.
        assertEquals("tel:+440000000000", call.dataString)
    }

    @Test
    fun theShopIsOpenInsideItsHoursOnly() {
        // Only the weekday, hour and minute are set; other fields keep the current time's values.
        fun at(day: Int, hour: Int, minute: Int) = Calendar.getInstance().apply { set(Calendar.DAY_OF_WEEK, day); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute) }
        // Opening is inclusive and closing exclusive: 9:00 and 17:29 are open, while 8:59 and
        // 17:30 are closed.
        assertFalse(ShopHours.isOpen(at(Calendar.MONDAY, 8, 59)))
        assertTrue(ShopHours.isOpen(at(Calendar.MONDAY, 9, 0)))
        assertTrue(ShopHours.isOpen(at(Calendar.SATURDAY, 17, 29)))
        assertFalse(ShopHours.isOpen(at(Calendar.SATURDAY, 17, 30)))
        // Sunday opens later: 9:30 and 16:00 are closed, and 10:00 is open.
        assertFalse(ShopHours.isOpen(at(Calendar.SUNDAY, 9, 30)))
        assertTrue(ShopHours.isOpen(at(Calendar.SUNDAY, 10, 0)))
        assertFalse(ShopHours.isOpen(at(Calendar.SUNDAY, 16, 0)))
    }
}
