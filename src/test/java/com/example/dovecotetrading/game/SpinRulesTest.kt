/*
 * Checks the plain rules behind the spin game without any screen: which percents DiscountPrize
 * draws and puts on its wheel, the shape of its codes, when the next prize spin falls, when
 * RatchetTimer reports a click, and how WinEmail fills in its message. Each test calls the objects
 * directly and compares plain values.
 */
package com.example.dovecotetrading.game

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.dovecotetrading.account.UserProfile
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SpinRulesTest {
    @Test
    fun drawGivesOnlyThePercentsOfTheOddsAndCodesHaveTheirShape() {
        val percents = DiscountPrize.odds.map { it.first }.toSet()
        // Comparing sets means each percent in the odds must turn up at least once in 2000 draws,
        // and no other value may appear.
        val drawn = List(2000) { DiscountPrize.draw() }.toSet()
        assertEquals(percents, drawn)
        assertTrue(DiscountPrize.wheel.toSet() == percents)
        repeat(50) { assertTrue(Regex("DOVE20-[ABCDEFGHJKMNPQRSTUVWXYZ23456789]{6}").matches(DiscountPrize.makeCode(20))) }
    }

    @Test
    fun nextPrizeSpinIsSevenCalendarDaysOnAndNoneBeforeTheFirstSpin() {
        // A last spin of zero means no spin yet, so there is no next prize spin.
        assertNull(DiscountPrize.nextPrizeSpin(0L))
        val newYearsEve = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 30, 15, 45, 0) }
        val next = Calendar.getInstance().apply { timeInMillis = DiscountPrize.nextPrizeSpin(newYearsEve.timeInMillis)!! }
        // Seven calendar days on keeps the hour and minute while crossing both a month end and a
        // year end.
        assertEquals(listOf(2027, Calendar.JANUARY, 6, 15, 45), listOf(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH), next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE)))
        assertEquals(next.timeInMillis, DiscountPrize.addDays(newYearsEve.timeInMillis, 7))
    }

    @Test
    fun ratchetClicksOnASliceCrossingButNotOnTheFirstFrameOrInsideTheGap() {
        // Read as slices of 36 with flooring, 100 and 105 fall in slice 2, 110 in 3, 150 and 160
        // in 4, and -10 in -1.
        val timer = RatchetTimer(36f)
        assertFalse(timer.clicksAt(100f, 0L)) // first frame: nothing to cross from
        assertFalse(timer.clicksAt(105f, 10L)) // same slice
        assertTrue(timer.clicksAt(110f, 20L)) // into slice 3
        assertFalse(timer.clicksAt(150f, 40L)) // slice 4, only 20 ms later
        assertFalse(timer.clicksAt(160f, 100L)) // still slice 4: the dropped crossing is not queued
        // 180 ms after the last click at 20 ms is enough for a new click, while 20 ms was too
        // short.
        assertTrue(timer.clicksAt(-10f, 200L)) // back across 0, into slice -1
    }

    @Test
    fun winEmailPutsTheShopInToAndTheCustomerInCcOnlyWithAnAddress() {
        val named = WinEmail.create(UserProfile(firstName = "Jo", surname = "Bloggs", email = " jo@example.com "), 20, "DOVE20-ABCDEF", 0L, 0L)
        assertEquals(WinEmail.SHOP_EMAIL, named.to)
        assertEquals("jo@example.com", named.cc)
        assertEquals("Jo, you are a Dovecote Trading Spin Winner", named.subject)
        assertTrue(named.body.startsWith("You won 20% off!\n\nCustomer: Jo Bloggs\nDiscount code: DOVE20-ABCDEF\n"))

        // No first name and a blank email give no Cc, an unnamed subject and no customer line.
        val unnamed = WinEmail.create(UserProfile(email = "   "), 5, "DOVE5-ABCDEF", 0L, 0L)
        assertNull(unnamed.cc)
        assertEquals("You are a Dovecote Trading Spin Winner", unnamed.subject)
        assertFalse(unnamed.body.contains("Customer:"))
    }
}
