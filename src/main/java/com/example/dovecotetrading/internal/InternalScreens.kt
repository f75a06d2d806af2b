/*
 * Shows a password gate in front of an internal screen, then lets staff view and edit data held in
 * an AppStore. InternalGateScreen hashes what is typed and compares it with a stored hex digest.
 * It counts failures and locks input for a minute after five misses. Once unlocked, it hands over
 * to InternalScreen until Lock flips the flag back. InternalScreen reads and writes AppStore
 * fields directly: notes, the current Spin & Win code and timings, and the saved customer profile.
 * Its two destructive actions each go through a confirmation dialog before calling the store.
 */
package com.example.dovecotetrading.internal

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.dovecotetrading.data.AppStore
import com.example.dovecotetrading.game.DiscountPrize
import com.example.dovecotetrading.location.ShopHours
import com.example.dovecotetrading.ui.DovecoteScreen
import com.example.dovecotetrading.ui.WhiteCapsuleButton
import com.example.dovecotetrading.ui.theme.ErrorRed
import java.security.MessageDigest
import java.text.DateFormat
import java.util.Date

/**
 * Returns the SHA-256 digest of the UTF-8 bytes as lowercase hex, two digits per byte, so the
 * result is always 64 characters long and can be compared with PASSWORD_HASH as a plain string.
 */
private fun sha256(text: String): String =
    MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }

/**
 * Password gate for DTC Internal. The hash below is the SHA-256 of the internal password; changing the
 * password means changing this value.
 */
private const val PASSWORD_HASH = "a5638aa20db167841b385ba7f9f805761fb0c989c0cf15f8ea9a4e0edd776bc3"
/**
 * Number of wrong entries in a row that triggers a lockout.
 */
private const val MAX_ATTEMPTS = 5
/**
 * Length of a lockout in milliseconds, which is one minute.
 */
private const val LOCKOUT_MILLIS = 60_000L

/**
 * Entry point for the internal area; onBack is passed through to both the gate and the unlocked
 * screen.
 */
@Composable
fun InternalGateScreen(store: AppStore, onBack: () -> Unit) {
    // Saveable, so an unlocked session survives configuration changes such as rotation; while it
    // is true, the gate below is never composed.
    var unlocked by rememberSaveable { mutableStateOf(false) }
    if (unlocked) {
        InternalScreen(store = store, onBack = onBack, onLock = { unlocked = false })
        return
    }

    // Plain password gate: one field with a Go button. Submitting (Go / Enter) checks at once.
    var password by remember { mutableStateOf("") }
    // Message shown under the field; null hides it.
    var error by remember { mutableStateOf<String?>(null) }
    // failures and lockedUntil are saveable so that rotating the device neither clears the count
    // nor ends a lockout early.
    var failures by rememberSaveable { mutableIntStateOf(0) }
    var lockedUntil by rememberSaveable { mutableLongStateOf(0L) }

    // Called from both the keyboard Go action and the Unlock button. It first enforces any running
    // lockout, then checks the hash and updates the counters.
    fun submit() {
        val now = System.currentTimeMillis()
        // During a lockout the attempt is neither checked nor counted, and the typed text is kept.
        if (now < lockedUntil) {
            // Rounds up to whole seconds, so any leftover part of a second counts as a full one:
            // 1,500 ms left gives (1500 + 999) / 1000 = 2, and exactly 60,000 ms gives 60.
            val remaining = ((lockedUntil - now + 999) / 1000)
            error = "Too many attempts. Try again in $remaining seconds."
            return
        }
        // Only the digest is compared; the typed text itself is never stored beyond this field.
        if (sha256(password) == PASSWORD_HASH) {
            // A success clears the failure count and the field, then sets unlocked, which makes
            // the next composition show InternalScreen.
            failures = 0
            error = null
            password = ""
            unlocked = true
        } else {
            // Each wrong entry clears the field so the next try starts empty.
            failures += 1
            password = ""
            // On the fifth miss the count goes back to 0 and a lockout starts at now + 60 s, so
            // after it ends another five tries are allowed.
            if (failures >= MAX_ATTEMPTS) {
                failures = 0
                lockedUntil = now + LOCKOUT_MILLIS
                error = "Too many attempts. Try again in 60 seconds."
            } else {
                error = "Incorrect password"
            }
        }
    }

    // Requests focus once when the gate enters composition, so the keyboard can open on the
    // password field straight away.
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { focus.requestFocus() }

    // The column is centred in a box that applies imePadding, which keeps the field above the
    // on-screen keyboard.
    DovecoteScreen(title = "DTC Internal", onBack = onBack) { padding ->
        Box(Modifier.fillMaxSize().padding(padding).imePadding(), contentAlignment = Alignment.Center) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(44.dp), tint = Color.White)
                Text("DTC Internal", color = Color.White, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.SemiBold)
                Text(
                    "Enter the DTC Internal password",
                    color = Color.White.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.bodyMedium
                )
                // Masked: the password shows as dots.
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    singleLine = true,
                    textStyle = MaterialTheme.typography.titleLarge.copy(fontFamily = FontFamily.Monospace, textAlign = TextAlign.Center),
                    placeholder = { Text("Password") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Go,
                        capitalization = KeyboardCapitalization.None,
                        autoCorrectEnabled = false
                    ),
                    keyboardActions = KeyboardActions(onGo = { submit() }),
                    colors = OutlinedTextFieldDefaults.colors(cursorColor = Color.White, focusedBorderColor = Color.White, unfocusedBorderColor = Color.White.copy(alpha = 0.4f)),
                    modifier = Modifier.width(240.dp).focusRequester(focus)
                )
                // Appears only while error is non-null.
                error?.let { Text(it, color = ErrorRed, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center) }
                // The button stays disabled until something has been typed.
                WhiteCapsuleButton(text = "Unlock", enabled = password.isNotEmpty(), onClick = ::submit, modifier = Modifier.width(180.dp))
            }
        }
    }
}

/**
 * Unlocked view. onLock resets the gate's unlocked flag, so the password gate shows again.
 */
@Composable
private fun InternalScreen(store: AppStore, onBack: () -> Unit, onLock: () -> Unit) {
    val context = LocalContext.current
    // These flags decide whether each confirmation dialog is composed below the scrolling column.
    var confirmResetSpin by remember { mutableStateOf(false) }
    var confirmClearCustomer by remember { mutableStateOf(false) }

    DovecoteScreen(
        title = "DTC Internal",
        onBack = onBack,
        actions = { TextButton(onClick = onLock) { Text("Lock") } }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).imePadding().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Notes
            SectionHeader("Notes")
            // Bound straight to store.notes, so every keystroke writes to the store with no
            // separate save step.
            OutlinedTextField(
                value = store.notes,
                onValueChange = { store.saveNotes(it) },
                modifier = Modifier.fillMaxWidth().heightIn(min = 140.dp),
                placeholder = { Text("Notes") },
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = Color.White, focusedBorderColor = Color.White, unfocusedBorderColor = Color.White.copy(alpha = 0.3f)
                )
            )
            Footer("Saved automatically on this phone.")

            // Spin & Win
            SectionHeader("Spin & Win")
            Card {
                // An empty wonCode means no code is held. In that case only the placeholder shows,
                // and the code, percent and dates are hidden.
                if (store.wonCode.isEmpty()) {
                    Text("No current discount code", color = Color.White.copy(alpha = 0.6f))
                } else {
                    InfoRow("Code", store.wonCode, monospaced = true)
                    InfoRow("Discount", "${store.wonPercent}%")
                    InfoRow("Won", formatDate(store.lastSpin))
                    InfoRow("Valid until", formatDate(store.expires))
                }
                // nextPrizeSpin may return null, which hides the row. A time that has already
                // passed is shown as "Now" instead of a date.
                DiscountPrize.nextPrizeSpin(store.lastSpin)?.let { next ->
                    InfoRow("Next prize spin", if (next > System.currentTimeMillis()) formatDate(next) else "Now")
                }
                // Enabled while a spin has been recorded or a code is held. The click only opens
                // the confirmation; nothing is reset until it is confirmed.
                DestructiveButton("Reset Spin & Win", enabled = store.lastSpin > 0 || store.wonCode.isNotEmpty()) {
                    confirmResetSpin = true
                }
            }
            // Each odds pair is printed as "first% (second)", so a pair whose first value is 10
            // starts with "10%". Entries are separated by commas.
            Footer("Odds: " + DiscountPrize.odds.joinToString(", ") { "${it.first}% (${it.second})" } + ". Codes last 7 days; one prize spin every 7 days.")

            // Customer details on this phone
            SectionHeader("Customer details on this phone")
            Card {
                val profile = store.profile
                // The delete action sits inside the else branch, so it appears only while a
                // profile exists.
                if (profile.isEmpty) {
                    Text("No customer details saved", color = Color.White.copy(alpha = 0.6f))
                } else {
                    InfoRow("Name", profile.fullName)
                    // Empty address parts are dropped before joining, so an empty second line
                    // gives "line1, town, postcode" with no empty slot between commas.
                    InfoRow("Address", listOf(profile.addressLine1, profile.addressLine2, profile.town, profile.postcode).filter { it.isNotEmpty() }.joinToString(", "))
                    InfoRow("Telephone", profile.telephone)
                    InfoRow("Email", profile.email)
                    // An empty loyalty number or a missing privacy timestamp shows a placeholder
                    // instead of a blank value.
                    InfoRow("Loyalty No.", profile.loyaltyNumber.ifEmpty { "—" })
                    InfoRow("Privacy agreed", profile.privacyAcceptedAt?.let { formatDate(it) } ?: "No")
                    DestructiveButton("Clear customer details") { confirmClearCustomer = true }
                }
            }

            // App
            SectionHeader("App")
            Card {
                // Looks up this app's own package info on each composition of the card.
                val pkg = context.packageManager.getPackageInfo(context.packageName, 0)
                // longVersionCode is used from API 28 onward; older devices fall back to the int
                // versionCode field.
                val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pkg.longVersionCode.toString() else pkg.versionCode.toString()
                InfoRow("Version", "${pkg.versionName} ($versionCode)")
                // Read when the card composes, so the status does not update by itself while the
                // screen stays open.
                InfoRow("Shop status now", if (ShopHours.isOpen()) "Open" else "Closed")
            }
            // Adds space at the foot of the scroll so the last card does not end flush with the
            // bottom edge.
            Box(Modifier.padding(bottom = 32.dp))
        }
    }

    // The dialog calls store.resetSpin only on confirm; both buttons and an outside tap close it
    // by clearing the flag.
    if (confirmResetSpin) {
        ConfirmDialog(
            title = "Reset Spin & Win?",
            message = "This removes the current code from this phone and allows a new prize spin straight away.",
            confirm = "Reset spin",
            onConfirm = { store.resetSpin(); confirmResetSpin = false },
            onDismiss = { confirmResetSpin = false }
        )
    }
    // Same pattern as above, but confirming calls store.clearProfile.
    if (confirmClearCustomer) {
        ConfirmDialog(
            title = "Clear customer details?",
            message = "This deletes the name, address, contact details and loyalty number saved on this phone.",
            confirm = "Clear details",
            onConfirm = { store.clearProfile(); confirmClearCustomer = false },
            onDismiss = { confirmClearCustomer = false }
        )
    }
}

/**
 * Values of zero or below mean "not set" and show a dash. Other values use the device locale with
 * a medium date and a short time.
 */
private fun formatDate(millis: Long): String =
    if (millis <= 0L) "—" else DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(millis))

/**
 * Section titles are upper-cased and dimmed, with extra space above them to separate the groups.
 */
@Composable
private fun SectionHeader(title: String) {
    Text(
        text = title.uppercase(),
        modifier = Modifier.padding(start = 4.dp, top = 20.dp, bottom = 6.dp),
        color = Color.White.copy(alpha = 0.6f),
        style = MaterialTheme.typography.labelMedium
    )
}

/**
 * Small dimmed note placed directly below a card or field.
 */
@Composable
private fun Footer(text: String) {
    Text(text, modifier = Modifier.padding(start = 4.dp, top = 6.dp), color = Color.White.copy(alpha = 0.6f), style = MaterialTheme.typography.bodySmall)
}

/**
 * Groups rows on a faint rounded background with 10 dp between children.
 */
@Composable
private fun Card(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().background(Color.White.copy(alpha = 0.06f), RoundedCornerShape(12.dp)).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) { content() }
}

/**
 * The label keeps its natural width, and the value takes the remaining width, right-aligned and
 * selectable. Long values wrap under their own column instead of pushing the label away.
 */
@Composable
private fun InfoRow(label: String, value: String, monospaced: Boolean = false) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, color = Color.White, modifier = Modifier.padding(end = 16.dp))
        SelectionContainer(modifier = Modifier.weight(1f)) {
            Text(
                text = value,
                color = Color.White.copy(alpha = 0.75f),
                fontFamily = if (monospaced) FontFamily.Monospace else null,
                textAlign = TextAlign.End,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/**
 * Red text button; when disabled, the red is dimmed to 40% alpha.
 */
@Composable
private fun DestructiveButton(title: String, enabled: Boolean = true, onClick: () -> Unit) {
    TextButton(onClick = onClick, enabled = enabled, modifier = Modifier.padding(start = 0.dp)) {
        Text(title, color = if (enabled) ErrorRed else ErrorRed.copy(alpha = 0.4f))
    }
}

/**
 * Confirmation dialog with a red confirm button. Cancel, back and outside taps all call onDismiss.
 */
@Composable
private fun ConfirmDialog(title: String, message: String, confirm: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirm, color = ErrorRed) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(title) },
        text = { Text(message) }
    )
}
