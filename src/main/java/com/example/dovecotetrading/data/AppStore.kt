/*
 * Keeps the user's profile, the current spin result and the admin notes both as Compose state and
 * in a private preferences file. Each value is read from the file once, when the store is built.
 * Every change goes through a save or clear method, which sets the state first and then writes the
 * same value back, so the screen and the file match. The profile is stored as one JSON string, the
 * spin result as four separate keys and the notes as plain text.
 */
package com.example.dovecotetrading.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.edit
import com.example.dovecotetrading.account.UserProfile
import org.json.JSONObject

/** The app's saved data: their address details, the latest discount code,
 *  and the admin's note. Uses the Android preferences file,
 *  so settings survive restarts. */
class AppStore(context: Context) {
    /**
     * Every key below lives in this one file, so renaming the file leaves earlier saved values
     * unread.
     */
    private val prefs = context.getSharedPreferences("dovecote", Context.MODE_PRIVATE)
    // each piece of data is held as a "state" value: changing it updates the screen
    var profile by mutableStateOf(loadProfile())
        /**
         * Only saveProfile and clearProfile can change this, which keeps the stored JSON in step
         * with the state.
         */
        private set

    fun saveProfile(newProfile: UserProfile) {
        // The state changes first, and the edit helper applies the write in the background by
        // default, so the file can briefly lag the screen.
        profile = newProfile
        // These key names must match the optString names in loadProfile, or that field comes back
        // empty after a restart.
        val json = JSONObject()
        json.put("firstName", newProfile.firstName)
        json.put("surname", newProfile.surname)
        json.put("addressLine1", newProfile.addressLine1)
        json.put("addressLine2", newProfile.addressLine2)
        json.put("town", newProfile.town)
        json.put("postcode", newProfile.postcode)
        json.put("telephone", newProfile.telephone)
        json.put("email", newProfile.email)
        json.put("loyaltyNumber", newProfile.loyaltyNumber)
        // only write the stamp when it has a value (no "null" text stored)
        newProfile.privacyAcceptedAt?.let { json.put("privacyAcceptedAt", it) }
        // The whole profile is written as one string, replacing the previous one.
        prefs.edit { putString(KEY_PROFILE, json.toString()) }
    }

    /** Wipe the saved address from the phone. */
    fun clearProfile() {
        profile = UserProfile()
        // With the key gone, loadProfile returns the default profile at the next start.
        prefs.edit { remove(KEY_PROFILE) }
    }

    private fun loadProfile(): UserProfile {
        // No saved key, on first run or after clearProfile, gives an empty profile.
        val raw = prefs.getString(KEY_PROFILE, null) ?: return UserProfile()
        return try {
            val j = JSONObject(raw)
            // optString gives "" for a missing key, so a save that lacks a field still loads.
            UserProfile(
                firstName = j.optString("firstName"),
                surname = j.optString("surname"),
                addressLine1 = j.optString("addressLine1"),
                addressLine2 = j.optString("addressLine2"),
                town = j.optString("town"),
                postcode = j.optString("postcode"),
                telephone = j.optString("telephone"),
                email = j.optString("email"),
                loyaltyNumber = j.optString("loyaltyNumber"),
                // the stamp may be missing from the saved data
                privacyAcceptedAt = if (j.has("privacyAcceptedAt")) {
                    // getLong throws if the stored value is not a number, and the catch below then
                    // returns an empty profile.
                    j.getLong("privacyAcceptedAt")
                } else {
                    null
                },
            )
        } catch (e: Exception) {
            UserProfile() // unreadable saved data: start with an empty profile
        }
    }
    /**
     * A value of 0 means never spun, and nextPrizeSpin returns null for it.
     */
    var lastSpin by mutableLongStateOf(prefs.getLong(KEY_LAST_SPIN, 0L))
        private set
    var wonPercent by mutableStateOf(prefs.getInt(KEY_PERCENT, 0))
        private set
    /**
     * getString's result is nullable, so "" is used when nothing comes back.
     */
    var wonCode by mutableStateOf(prefs.getString(KEY_CODE, "") ?: "")
        private set
    /**
     * The expiry time in milliseconds, which is 0 after clearCode or resetSpin.
     */
    var expires by mutableLongStateOf(prefs.getLong(KEY_EXPIRES, 0L))
        private set

    /**
     * All four values go into a single edit, so they are written together.
     */
    fun saveSpin(lastSpin: Long, percent: Int, code: String, expires: Long) {
        this.lastSpin = lastSpin
        wonPercent = percent
        wonCode = code
        this.expires = expires
        prefs.edit {
            putLong(KEY_LAST_SPIN, lastSpin)
            putInt(KEY_PERCENT, percent)
            putString(KEY_CODE, code)
            putLong(KEY_EXPIRES, expires)
        }
    }
    /** drop the won code, keeping the time of the last spin */
    fun clearCode() = saveSpin(lastSpin, 0, "", 0L)
    /** move the saved code's expiry date */
    fun updateExpiry(newExpires: Long) =
        saveSpin(lastSpin, wonPercent, wonCode, newExpires)

    /**
     * Setting lastSpin to 0 makes nextPrizeSpin return null, as for a user who has never spun.
     */
    fun resetSpin() = saveSpin(0L, 0, "", 0L)
    var notes by mutableStateOf(prefs.getString(KEY_NOTES, "") ?: "")
        private set // changing it from outside goes through saveNotes below
    fun saveNotes(text: String) {
        notes = text
        prefs.edit { putString(KEY_NOTES, text) }
    }

    private companion object {
        const val KEY_PROFILE = "dovecote.userProfile"
        const val KEY_LAST_SPIN = "spin.lastSpin"
        const val KEY_PERCENT = "spin.percent"
        const val KEY_CODE = "spin.code"
        const val KEY_EXPIRES = "spin.expires"
        const val KEY_NOTES = "admin.notes"
    }
}
