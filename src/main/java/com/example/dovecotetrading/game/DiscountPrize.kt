/*
 * Picks a discount percent by weighted chance, builds a voucher code for it and does the date sums
 * for code expiry and the spin wait. Only odds decides the draw. The wheel list is just the layout
 * that the screens draw. Codes come from a secure random source, while the draw uses Kotlin's
 * default Random.
 */
package com.example.dovecotetrading.game

import java.security.SecureRandom
import java.util.Calendar
import kotlin.random.Random
import kotlin.random.asKotlinRandom

/** The prize wheel: its odds, its layout, the discount codes and their dates. */

object DiscountPrize {
    // VALID_FOR_DAYS: how long a code lasts; SPIN_EVERY_DAYS: days between spins.
    const val VALID_FOR_DAYS = 7
    const val SPIN_EVERY_DAYS = 7
    /** (percent, weight) pairs that drive the draw. The wheel layout below
     *  only shows the prizes; it plays no part in the draw. */
    val odds = listOf(1 to 40, 5 to 30, 10 to 18, 20 to 10, 50 to 2)

    val wheel = listOf(1, 5, 10, 1, 20, 5, 1, 10, 5, 50) // the slices as drawn on the wheel

    // codes are handed out as vouchers, so they come from a secure source
    private val codeRandom = SecureRandom().asKotlinRandom()

    /** pick one prize at random, according to the odds */
    fun draw(): Int {
        // With the weights above the total is 100.
        val total = odds.sumOf { it.second }
        // Worked example: r = 75 is not below 40, leaving 35, which is not below 30, leaving 5,
        // which is below 18, so the prize is 10. Any r from 70 to 87 gives 10.
        var r = Random.nextInt(total)
        for ((percent, weight) in odds) {
            if (r < weight) return percent
            r -= weight
        }
        return odds.first().first // (never reached - just keeps Kotlin happy)
    }

    /** build a code like DOVE20-7KQ2P6 */
    fun makeCode(percent: Int): String {
        // 31 characters, with the look-alikes removed (no O/0, no I/1, no L).
        val chars = "ABCDEFGHJKMNPQRSTUVWXYZ23456789"
        // take 6 random characters and join them into one string
        val pick = (1..6).map { chars[codeRandom.nextInt(chars.length)] }.joinToString("")
        // For percent 20 this gives "DOVE20-" followed by six characters.
        return "DOVE$percent-$pick"
    }

    /** when the next spin unlocks, given when we last spun (0 = never) */
    fun nextPrizeSpin(lastSpin: Long): Long? =
        if (lastSpin > 0) addDays(lastSpin, SPIN_EVERY_DAYS) else null

    /** work out the date that's `days` after a given time. */
    fun addDays(millis: Long, days: Int): Long {
        val c = Calendar.getInstance() // a Calendar is the tool for date sums
        c.timeInMillis = millis
        // Calendar days are added in the default time zone and roll over the year end. Across a
        // clock change the gap can differ from an exact multiple of 24 hours.
        c.add(Calendar.DAY_OF_YEAR, days)
        return c.timeInMillis
    }
}
