/*
 * Unit tests for UserProfile's validationErrors and normalised, and for how AppStore stores a
 * profile. validationErrors maps each failing Field to its message, so the tests compare its keys
 * to see which fields failed and its values for the wording. The last test writes through one
 * AppStore and reads through another, then stores unreadable data to check that reading gives an
 * empty UserProfile.
 */
package com.example.dovecotetrading.account

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import android.content.Context
import com.example.dovecotetrading.data.AppStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ProfileRulesTest {
    /**
     * Passes every rule; each case copies it and changes one field, so only that field's error is
     * expected.
     */
    private val valid = UserProfile(
        firstName = "Jo", surname = "Bloggs", addressLine1 = "1 High Street", town = "Leeds",
        postcode = "LS1 4AP", telephone = "0113 496 0000", email = "jo@example.com", privacyAcceptedAt = 0L,
    )

    @Test
    fun everyRequiredFieldAndConsentIsCheckedAndBlankCountsAsMissing() {
        assertTrue(valid.validationErrors().isEmpty())
        // Whitespace-only values count as missing. addressLine2 is blank yet not among the keys,
        // so it is optional, and a default profile also lacks consent.
        assertEquals(
            setOf(UserProfile.Field.FirstName, UserProfile.Field.Surname, UserProfile.Field.AddressLine1, UserProfile.Field.Town,
                UserProfile.Field.Postcode, UserProfile.Field.Telephone, UserProfile.Field.Email, UserProfile.Field.Privacy),
            UserProfile(firstName = "  ", surname = "\t", addressLine1 = " ", addressLine2 = "", town = " ").validationErrors().keys,
        )
        // A blank postcode gets the missing message, not the shape message.
        assertEquals("Enter your postcode", valid.copy(postcode = "  ").validationErrors()[UserProfile.Field.Postcode])
    }

    @Test
    fun postcodePhoneEmailAndLoyaltyShapes() {
        // Case, outer spaces and the inner space don't matter: B338TH passes.
        listOf("sw1a 1aa", "M1 1AE", " B338TH ").forEach { assertTrue(it, valid.copy(postcode = it).validationErrors().isEmpty()) }
        // Digits only, a short inward part and a hyphen all fail.
        listOf("12345", "SW1A 1A", "SW1A-1AA").forEach {
            assertEquals(it, "Enter a valid UK postcode", valid.copy(postcode = it).validationErrors()[UserProfile.Field.Postcode])
        }
        // A plus sign, brackets and spaces are accepted.
        assertTrue(valid.copy(telephone = "+44 (0)20 7946 0000").validationErrors().isEmpty())
        // Too few digits, too many, and a letter all fail.
        listOf("0113 496 00", "0113 496 0000 0000 0", "0113 496 000x").forEach {
            assertEquals(it, "Enter a valid telephone number", valid.copy(telephone = it).validationErrors()[UserProfile.Field.Telephone])
        }
        listOf("jo@example", "jo example.com", "@example.com").forEach {
            assertEquals(it, "Enter a valid email address", valid.copy(email = it).validationErrors()[UserProfile.Field.Email])
        }
        assertTrue(valid.copy(loyaltyNumber = "ab-123").validationErrors().isEmpty())
        // Lowercase and a hyphen pass for the loyalty number, but a space fails.
        assertEquals(setOf(UserProfile.Field.LoyaltyNumber), valid.copy(loyaltyNumber = "AB 123").validationErrors().keys)
        // Any timestamp counts as consent, even the 0L in valid; only null fails here.
        assertEquals(setOf(UserProfile.Field.Privacy), valid.copy(privacyAcceptedAt = null).validationErrors().keys)
    }

    @Test
    fun normalisedTrimsAndFixesCase() {
        val typed = valid.copy(firstName = " Jo ", addressLine2 = " Flat 2 ", postcode = " ls1 4ap ", email = " Jo@Example.COM ", loyaltyNumber = " ab-1 ")
        // Trims every field, upper-cases the postcode and loyalty number and lower-cases the
        // email, but keeps the first name's case.
        assertEquals(valid.copy(addressLine2 = "Flat 2", postcode = "LS1 4AP", email = "jo@example.com", loyaltyNumber = "AB-1"), typed.normalised())
    }

    @Test
    fun theStoredProfileComesBackInANewStoreAndUnreadableDataGivesAnEmptyOne() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Optional fields and a real timestamp are set, so the round trip covers them too.
        val saved = valid.copy(addressLine2 = "Flat 2", loyaltyNumber = "AB1", privacyAcceptedAt = 1_700_000_000_000L)
        AppStore(context).saveProfile(saved)
        assertEquals(saved, AppStore(context).profile)
        // Saving again overwrites, and a null timestamp survives the round trip.
        AppStore(context).saveProfile(valid.copy(privacyAcceptedAt = null))
        assertEquals(valid.copy(privacyAcceptedAt = null), AppStore(context).profile)

        val prefs = context.getSharedPreferences("dovecote", Context.MODE_PRIVATE)
        // A timestamp stored as text makes the whole record unreadable, so the result is empty
        // rather than a profile holding only Jo.
        prefs.edit().putString("dovecote.userProfile", "{\"firstName\":\"Jo\",\"privacyAcceptedAt\":\"yesterday\"}").commit()
        assertEquals(UserProfile(), AppStore(context).profile)
        // Data that doesn't parse at all also gives an empty profile.
        prefs.edit().putString("dovecote.userProfile", "not json").commit()
        assertEquals(UserProfile(), AppStore(context).profile)
    }
}
