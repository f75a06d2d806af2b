/*
 * Models the Account form as an immutable value whose defaults mean an untouched form.
 * validationErrors reports each failing field with a message, and normalised gives the trimmed,
 * case-adjusted copy to store. Every pattern check trims its input and accepts both letter cases,
 * so spaces and ASCII case alone never change the errors; a letter that case-mapping turns into
 * ASCII, such as ß into SS, can.
 */
package com.example.dovecotetrading.account

/**
 * Everything the Account screen collects.
 *
 * Every field except the second address line and the loyalty number is required,
 * and the privacy policy must have been agreed to.
 */
data class UserProfile(
    val firstName: String = "",
    val surname: String = "",
    val addressLine1: String = "",
    val addressLine2: String = "",
    val town: String = "",
    val postcode: String = "",
    val telephone: String = "",
    val email: String = "",
    val loyaltyNumber: String = "",
    /** Epoch millis of the moment the privacy policy was agreed to, or null if not. */
    val privacyAcceptedAt: Long? = null,
) {
    /**
     * Drops empty parts so no stray space appears: firstName "Jo" with an empty surname gives
     * "Jo"; whitespace-only parts are not empty and stay.
     */
    val fullName: String get() = listOf(firstName, surname).filter { it.isNotEmpty() }.joinToString(" ")

    /** True while every field still has its default value. */
    val isEmpty: Boolean get() = this == UserProfile()

    /**
     * An error message for each field that failed validation, in field order.
     * Empty when everything needed for the account is present and correctly
     * formatted.
     */
    fun validationErrors(): Map<Field, String> = buildMap {
        // Blank means empty or whitespace only; the second address line is never checked.
        if (firstName.isBlank()) put(Field.FirstName, "Enter your first name")
        if (surname.isBlank()) put(Field.Surname, "Enter your surname")
        if (addressLine1.isBlank()) put(Field.AddressLine1, "Enter the first line of your address")
        if (town.isBlank()) put(Field.Town, "Enter your town or city")
        // Trimmed so surrounding spaces don't fail the pattern; the first true `when` branch wins,
        // giving at most one message per field.
        val pc = postcode.trim()
        when {
            pc.isEmpty() -> put(Field.Postcode, "Enter your postcode")
            !POSTCODE.matches(pc) -> put(Field.Postcode, "Enter a valid UK postcode")
        }
        val phone = telephone.trim()
        // Digits are counted because the pattern allows any mix of spaces, brackets and hyphens:
        // "+44 (0)20 7946 0000" has 13 digits and passes.
        val digits = phone.count { it.isDigit() }
        when {
            phone.isEmpty() -> put(Field.Telephone, "Enter your telephone number")
            !PHONE.matches(phone) || digits !in 10..15 -> put(Field.Telephone, "Enter a valid telephone number")
        }
        val mail = email.trim()
        when {
            mail.isEmpty() -> put(Field.Email, "Enter your email address")
            !EMAIL.matches(mail) -> put(Field.Email, "Enter a valid email address")
        }
        val loyalty = loyaltyNumber.trim()
        // Optional field: an empty value adds no error.
        if (loyalty.isNotEmpty() && !LOYALTY.matches(loyalty)) {
            put(Field.LoyaltyNumber, "Loyalty numbers contain only letters and numbers")
        }
        // Only null counts as not agreed; any timestamp, even zero, passes.
        if (privacyAcceptedAt == null) {
            put(Field.Privacy, "Please agree to the privacy policy to continue")
        }
    }

    /**
     * The profile with every text field trimmed, the postcode and loyalty number
     * upper-cased and the email lower-cased, ready to persist.
     */
    fun normalised(): UserProfile = copy(
        firstName = firstName.trim(),
        surname = surname.trim(),
        addressLine1 = addressLine1.trim(),
        addressLine2 = addressLine2.trim(),
        town = town.trim(),
        postcode = postcode.trim().uppercase(),
        telephone = telephone.trim(),
        email = email.trim().lowercase(),
        loyaltyNumber = loyaltyNumber.trim().uppercase(),
    )

    /** The individually-checkable pieces of the profile. */
    enum class Field {
        FirstName, Surname, AddressLine1, AddressLine2, Town, Postcode, Telephone, Email, LoyaltyNumber,
        Privacy,
    }

    private companion object {
        // Loose UK postcode shape check; accepts either letter case and an optional space.
        val POSTCODE = Regex("^[A-Za-z]{1,2}[0-9][A-Za-z0-9]? ?[0-9][A-Za-z]{2}$")
        val PHONE = Regex("^\\+?[0-9 ()-]+$")
        val EMAIL = Regex("^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
        val LOYALTY = Regex("^[A-Za-z0-9-]+$")
    }
}
