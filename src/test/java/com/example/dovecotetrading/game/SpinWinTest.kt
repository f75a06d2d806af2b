/*
 * Drives the spin screen of MainActivity under Robolectric and checks what a spin leaves in
 * AppStore and on screen. The spin helper presses a button, then moves the Compose test clock 5 s
 * on so the wheel has finished before anything is read. Other steps register a mail activity with
 * Robolectric's package manager, or save spin values and recreate the activity so that entry to
 * the app sees them.
 */
package com.example.dovecotetrading.game

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.dovecotetrading.MainActivity
import com.example.dovecotetrading.data.AppStore
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SpinWinTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Each read of this getter builds a new AppStore on the application context, which exists only
     * once the rule has started the activity.
     */
    private val store get() = AppStore(rule.activity.applicationContext)

    private fun spin(label: String) {
        rule.onNodeWithText(label).performScrollTo().performClick()
        rule.mainClock.advanceTimeBy(5_000)
        rule.waitForIdle()
    }

    private fun openSpinAndWin() = rule.onNodeWithText("Spin & Win").performClick()

    @Test
    fun spinSavesACodeThatCopiesAndEmailsWithThePicture() {
        val app = shadowOf(rule.activity.application)
        app.checkActivities(true) // as on a phone: an intent no app takes is refused
        openSpinAndWin()
        spin("SPIN")

        val code = store.wonCode
        // The percent inside the code must match the saved percent, and the code itself is the
        // failure message.
        assertTrue(code, Regex("DOVE${store.wonPercent}-[A-Z0-9]{6}").matches(code))
        assertEquals(DiscountPrize.addDays(store.lastSpin, 7), store.expires)
        rule.onNodeWithText("You won ${store.wonPercent}% off!", substring = true).assertExists()
        rule.onNodeWithText(code).assertExists()
        rule.onNodeWithText("Valid until ", substring = true).assertExists()

        // The leading spaces are part of the button text and must match exactly.
        rule.onNodeWithText("  Copy code").performScrollTo().performClick()
        rule.onNodeWithText("  Copied").assertExists()
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text)

        // With no mail activity yet, this press shows the no-email-app message instead of starting
        // anything. waitUntil polls because the message does not appear within the click itself.
        rule.onNodeWithText("Email my win").performScrollTo().performClick()
        rule.waitUntil(5_000) {
            rule.onAllNodesWithText("There's no email app set up on this phone.").fetchSemanticsNodes().isNotEmpty()
        }
        val mailApp = ComponentName("com.example.mail", "com.example.mail.Compose")
        // Adds an activity in another package that accepts mailto SENDTO and PNG SEND, each with
        // the default category that implicit starts require.
        shadowOf(rule.activity.packageManager).apply {
            addActivityIfNotPresent(mailApp)
            addIntentFilterForActivity(mailApp, IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("mailto"); addCategory(Intent.CATEGORY_DEFAULT) })
            addIntentFilterForActivity(mailApp, IntentFilter(Intent.ACTION_SEND, "image/png").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        rule.onNodeWithText("Email my win").performScrollTo().performClick()
        rule.waitUntil(5_000) { app.peekNextStartedActivity() != null }
        val email = app.nextStartedActivity
        assertEquals(Intent.ACTION_SEND, email.action)
        assertEquals("com.example.mail", email.`package`)
        assertEquals(code, Regex("DOVE\\d+-\\w{6}").find(email.getStringExtra(Intent.EXTRA_TEXT)!!)!!.value)
        // The untyped getParcelableExtra is deprecated on newer SDKs, hence the suppression.
        @Suppress("DEPRECATION")
        val picture = email.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The picture goes out as a content URI under the app's own authority, backed by a
        // non-empty file in the cache's win folder.
        assertEquals("content://com.example.dovecotetrading.files/win/dovecote-spin-and-win.png", picture.toString())
        assertTrue(File(rule.activity.cacheDir, "win/dovecote-spin-and-win.png").length() > 0)
    }

    @Test
    fun aSecondSpinWithinSevenDaysIsForFunAndKeepsTheCode() {
        openSpinAndWin()
        spin("SPIN")
        val code = store.wonCode
        // These are kept so the test can show that the fun spin changes neither the code nor the
        // spin time.
        val lastSpin = store.lastSpin
        rule.onNodeWithText("Your next prize spin is on ", substring = true).assertExists()
        spin("Spin for fun")
        rule.onNodeWithText("– just for fun! Your first spin's prize is kept.", substring = true).assertExists()
        assertEquals(code, store.wonCode)
        assertEquals(lastSpin, store.lastSpin)
    }

    @Test
    fun onEntryAnExpiredCodeIsDroppedAndALongExpiryCapped() {
        val day = 24 * 60 * 60 * 1000L
        val now = System.currentTimeMillis()
        // Ten days after the spin the code is past its seven days, so entry wipes it even though
        // the saved expiry is still 30 days off.
        store.saveSpin(now - 10 * day, 20, "DOVE20-ABCDEF", now + 30 * day)
        rule.activityRule.scenario.recreate()
        openSpinAndWin()
        // SPIN, not Spin for fun, shows that a prize spin is open again.
        rule.onNodeWithText("SPIN").assertExists()
        assertEquals("", store.wonCode)
        rule.onNodeWithText("DOVE20-ABCDEF").assertDoesNotExist()

        // A day-old spin keeps its code, and its 30-day expiry is cut to seven days from the spin.
        store.saveSpin(now - day, 10, "DOVE10-ABCDEF", now + 30 * day)
        rule.activityRule.scenario.recreate()
        openSpinAndWin()
        rule.onNodeWithText("DOVE10-ABCDEF").assertExists()
        assertEquals(DiscountPrize.addDays(now - day, 7), store.expires)
    }

}
