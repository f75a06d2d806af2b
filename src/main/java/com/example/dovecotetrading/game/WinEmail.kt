/*
 * Builds the text of the email that reports a spin win: the shop address goes in To, and the
 * customer's trimmed address goes in CC only when it is not blank. The subject and body are fixed
 * wording with the first name, full name, code, percent and two formatted dates filled in; missing
 * names drop the greeting or the customer line instead of leaving gaps.
 */
package com.example.dovecotetrading.game

import com.example.dovecotetrading.account.UserProfile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Everything needed to open a pre-addressed, pre-written win email. */
class WinEmail(
    val to: String,
    val cc: String?,
    val subject: String,
    val body: String,
) {
    /**
     * create is the only builder; its result is read by the intent code, which puts to, cc,
     * subject and body into email extras.
     */
    companion object {
        const val SHOP_EMAIL = "hello@shop.example"

        /**
         * The shop inbox sits in To and the customer in CC.
         * A blank email keeps them out of CC.
         */
        fun create(
            profile: UserProfile,
            percent: Int,
            code: String,
            wonAt: Long,
            expires: Long,
        ): WinEmail {
            // Dates are formatted as day, full month name and four-digit year in UK English, using
            // the device's default time zone.
            val date = SimpleDateFormat("d MMMM yyyy", Locale.UK)
            val firstName = profile.firstName.trim()
            // Joining first and last name with a space and then trimming means a missing part
            // leaves no stray space, and both missing gives an empty string.
            val fullName = "${profile.firstName} ${profile.surname}".trim()
            // A blank address means no CC.
            val customer = profile.email.trim().ifEmpty { null }
            // A blank first name gets the subject without the leading name and comma.
            val subject = if (firstName.isEmpty())
                "You are a Dovecote Trading Spin Winner"
            else
                "$firstName, you are a Dovecote Trading Spin Winner"

            val body = buildString {
                appendLine("You won $percent% off!")
                appendLine()
                // The customer line is skipped when neither name part has text.
                if (fullName.isNotEmpty()) appendLine("Customer: $fullName")
                appendLine("Discount code: $code")
                // wonAt and expires are epoch milliseconds, as java.util.Date expects.
                appendLine("Won on: ${date.format(Date(wonAt))}")
                appendLine("Valid until: ${date.format(Date(expires))}")
                appendLine()
                append("Show this code at the till in the Dovecote Trading Shop.")
            }
            return WinEmail(to = SHOP_EMAIL, cc = customer, subject = subject, body = body)
        }
    }
}
