/*
 * Drives the sign-up form from Home: Save starts disabled, a tap on it shows errors for the fields
 * still missing, and typing clears an error without raising new ones. After consent, the privacy
 * link and saving, it checks that Back does not cut the welcome short, that Home then greets the
 * user, and that the store holds the normalised values.
 */
package com.example.dovecotetrading.account

import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.dovecotetrading.MainActivity
import com.example.dovecotetrading.data.AppStore
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AccountTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun type(label: String, text: String) = rule.onNodeWithText(label).performScrollTo().performTextInput(text)

    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun signUpValidatesSavesWelcomesAndHomeGreets() {
        rule.onNodeWithText("Create my account").performClick()
        // Nothing typed yet, so Save cannot be pressed.
        rule.onNodeWithText("Save details").performScrollTo().assertIsNotEnabled()

        type("First name", " Jo ")
        tap("Save details")
        // The tap shows errors for fields still empty and for missing consent.
        rule.onNodeWithText("Enter your surname").assertExists()
        rule.onNodeWithText("Please agree to the privacy policy to continue").assertExists()
        type("Surname", "Bloggs")
        // Typing into a field that shows an error clears that error.
        rule.onNodeWithText("Enter your surname").assertDoesNotExist()
        type("Email", "jo@example")
        rule.onNodeWithText("Enter a valid email address").assertDoesNotExist() // typing raises no new error

        type("Address line 1", "1 High Street")
        type("Town / City", "Leeds")
        type("Postcode", "ls1 4ap")
        type("Telephone", "0113 496 0000")
        type("Email", ".com")
        tap("I agree to Larkfield Stores storing and using my details as described in the privacy policy.")
        rule.onNodeWithText("Please agree to the privacy policy to continue").assertDoesNotExist()

        tap("  Read our privacy policy")
        // Robolectric records the started activity instead of launching it, so the privacy link is
        // checked by its VIEW action.
        assertEquals(Intent.ACTION_VIEW, shadowOf(rule.activity.application).nextStartedActivity.action)

        rule.onNodeWithText("Save details").performScrollTo().assertIsEnabled().performClick()
        // The welcome uses the trimmed first name: " Jo " becomes Jo.
        rule.onNodeWithText("Thanks Jo all done welcome to Larkfield Stores").assertExists()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.mainClock.advanceTimeBy(4_000)
        // Back was pressed 4 s ago and the welcome is still showing, so Back does not leave it
        // early.
        rule.onNodeWithText("Thanks Jo all done welcome to Larkfield Stores").assertExists()
        rule.mainClock.advanceTimeBy(1_500)

        // By 5.5 s in all, Home has replaced the welcome.
        rule.onNodeWithText("Welcome back, Jo").assertExists()
        rule.onNodeWithText("Instagram").assertExists()
        rule.onNodeWithText("Create my account").assertDoesNotExist()
        // A new AppStore on the same context reads back what was saved.
        val saved = AppStore(rule.activity.applicationContext).profile
        // The postcode is upper-cased and the email is joined from two typings.
        assertEquals(listOf("Jo", "Bloggs", "LS1 4AP", "jo@example.com"), listOf(saved.firstName, saved.surname, saved.postcode, saved.email))
    }
}
