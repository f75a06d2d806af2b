/*
 * Checks under Robolectric that Home lists its main buttons and the Open or Closed badge, then
 * that opening one screen and pressing its Back returns to Home.
 */
package com.example.dovecotetrading

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.dovecotetrading.location.ShopHours
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HomeTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun homeShowsItsButtonsAndABackStepReturnsFromAScreen() {
        listOf("Create my account", "Hear from Clara", "3D Shop Tour", "Spin & Win", "Shop Location")
            .forEach { rule.onNodeWithText(it).assertExists() }
        // With no saved profile yet, Instagram must not be offered.
        rule.onNodeWithText("Instagram").assertDoesNotExist()
        // The expected badge is read from ShopHours at run time, so it follows the clock.
        rule.onNodeWithText(if (ShopHours.isOpen()) "Open" else "Closed").assertExists()

        rule.onNodeWithText("Spin & Win").performClick()
        rule.onNodeWithText("Spin the wheel for a discount in the Dovecote Trading Shop").assertExists()
        // One screen above home makes the stack size 2, so hasPreviousPage is false and no Home
        // icon is drawn.
        rule.onNodeWithContentDescription("Home").assertDoesNotExist()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Create my account").assertExists()
    }
}
