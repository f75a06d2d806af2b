/*
 * Checks the staff area: the password gate behind a blank corner of the home screen, with its
 * count of wrong tries and its one-minute lockout. It also checks the AppStore calls that save
 * notes and clear spin and profile data. Each AppStore is built fresh on the application context,
 * so each check reads back what the call before it saved.
 */
package com.example.dovecotetrading.internal

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.dovecotetrading.MainActivity
import com.example.dovecotetrading.account.UserProfile
import com.example.dovecotetrading.data.AppStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class InternalTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun tryPassword(text: String) {
        // onNode needs exactly one match, so the password field must be the only node that takes
        // text.
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithText("Unlock").performClick()
    }

    @Test
    fun wrongPasswordsAreRefusedAndTheFifthLocksForAMinute() {
        rule.onAllNodes(hasClickAction()).onFirst().performClick() // Home's blank top-left corner
        rule.onNodeWithText("Enter the DTC Internal password").assertExists()
        // Unlock stays disabled while the field is empty.
        rule.onNodeWithText("Unlock").assertIsNotEnabled()

        tryPassword("not it")
        rule.onNodeWithText("Incorrect password").assertExists()
        rule.onNodeWithText("Unlock").assertIsNotEnabled() // the field is cleared
        // Three more tries make four wrong tries, still short of the lockout.
        repeat(3) { tryPassword("still not it $it") }
        rule.onNodeWithText("Incorrect password").assertExists()
        tryPassword("fifth")
        rule.onNodeWithText("Too many attempts. Try again in 60 seconds.").assertExists()

        tryPassword("during the lockout")
        rule.onNodeWithText("Unlock").assertIsEnabled() // the try is not checked, and the typed text stays
        // The live text is read because the countdown may already be below 60.
        val message = rule.onNodeWithText("Too many attempts. Try again in ", substring = true)
            .fetchSemanticsNode().config[SemanticsProperties.Text].first().text
        val seconds = Regex("Too many attempts\\. Try again in (\\d+) seconds\\.").matchEntire(message)!!.groupValues[1].toInt()
        assertTrue(message, seconds in 1..60)
    }

    @Test
    fun theStaffScreensStoreActionsLast() {
        val context = rule.activity.applicationContext
        // Notes are checked again at the end, so the spin and profile resets must leave them
        // alone.
        AppStore(context).saveNotes("Order more candles")
        assertEquals("Order more candles", AppStore(context).notes)

        AppStore(context).saveSpin(1_000L, 20, "DOVE20-ABCDEF", 2_000L)
        AppStore(context).resetSpin()
        // resetSpin returns the time, percent, code and expiry to their defaults.
        AppStore(context).let { assertEquals(listOf(0L, 0, "", 0L), listOf(it.lastSpin, it.wonPercent, it.wonCode, it.expires)) }

        AppStore(context).saveProfile(UserProfile(firstName = "Jo", email = "jo@example.com"))
        AppStore(context).clearProfile()
        assertEquals(UserProfile(), AppStore(context).profile)
        assertEquals("Order more candles", AppStore(context).notes)
    }
}
