/*
 * Builds an editable profile form over a local draft copy of the store's profile, then validates
 * and saves it and shows a timed welcome before leaving. Each field edit goes through update,
 * which replaces the draft. Only after a save attempt has produced errors does update also prune
 * the errors that no longer apply. Save normalises the draft and either shows every error or
 * writes it to the store, then sets showWelcome. That flag drives the overlay, the back handling
 * and a five-second effect that ends in onBack. ProfileField, SectionHeader and ErrorText are
 * shared building blocks, and WelcomeOverlay is drawn above the form in the same Box.
 */
package com.example.dovecotetrading.account

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.dovecotetrading.R
import com.example.dovecotetrading.data.AppStore
import com.example.dovecotetrading.ui.DovecoteScreen
import com.example.dovecotetrading.ui.WhiteCapsuleButton
import com.example.dovecotetrading.ui.theme.BrandNavy
import com.example.dovecotetrading.ui.theme.ErrorRed
import kotlinx.coroutines.delay

/**
 * The account screen, where the user edits and saves their profile.
 *
 * Layout: a column pinned to the top of the screen, scrolling and shifting up
 * by the keyboard (imePadding). Once errors are showing, each one disappears
 * as soon as its field becomes valid.
 *
 * On a valid save a welcome overlay covers the screen, holds for 5 seconds
 * with no way to dismiss it, then [onBack] is called.
 */
@Composable
fun AccountScreen(store: AppStore, onBack: () -> Unit) {
    // Seeded from store.profile on first composition only. remember has no key here, so a later
    // change to store.profile does not reset the draft while the screen stays composed.
    val draftState = remember { mutableStateOf(store.profile) }
    var draft by draftState
    // Empty until the first save attempt. update relies on that emptiness to skip live validation,
    // so typing never raises errors before Save has been pressed.
    val errorsState = remember { mutableStateOf(emptyMap<UserProfile.Field, String>()) }
    var errors by errorsState
    // Only a successful save sets this to true, and nothing in this screen sets it back. The
    // overlay, the hidden back control, the blocked system back and the timer all stay active
    // until onBack leaves.
    val showWelcomeState = remember { mutableStateOf(false) }
    val showWelcome by showWelcomeState
    val focus = LocalFocusManager.current
    val uriHandler = LocalUriHandler.current

    /** Applies a field change; once errors are showing, drops those for
     * fields that now validate. */
    fun update(newDraft: UserProfile) {
        draft = newDraft
        if (errors.isNotEmpty()) {
            val stillWrong = newDraft.normalised().validationErrors()
            // filterKeys only removes entries, so no new error appears while typing, and a
            // remaining entry keeps its old message text. Example: errors holds Email and
            // Postcode, the user fixes the email, stillWrong then holds only Postcode, so errors
            // becomes just the Postcode entry.
            errors = errors.filterKeys { it in stillWrong }
        }
    }

    // Welcome sequence: hold for 5s then call onBack.
    // The effect is cancelled automatically if the welcome state clears.
    LaunchedEffect(showWelcome) {
        // The run keyed on false does nothing; only the run keyed on true waits, and onBack fires
        // once the 5,000 ms delay completes.
        if (showWelcome) {
            delay(5_000)
            onBack()
        }
    }

    // No back escape during the welcome moment: BackHandler with enabled = true
    // still consumes the system back gesture/button, so the welcome can't be
    // bypassed before the 5 seconds are up.
    BackHandler(enabled = showWelcome) {}

    // Children of a Box draw in declaration order, so the overlay declared after the scaffold sits
    // on top of the form.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // backVisible hides the on-screen back control during the welcome, matching the
        // BackHandler above. In the Column below, the scaffold's inner padding and imePadding are
        // applied before verticalScroll. The 20 dp and 8 dp padding comes after verticalScroll, so
        // it scrolls with the fields rather than framing them.
        DovecoteScreen(
            title = "My Account",
            onBack = onBack,
            backVisible = !showWelcome,
        ) { inner ->
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(inner)
                    .imePadding()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 8.dp),
            ) {
                // Each field reads its message with errors[field]. That is null when the field has
                // no entry, and ProfileField then shows no error line.
                SectionHeader("Name")
                // Every onChange copies the current draft with one property replaced and passes it
                // through update, so stale errors are pruned on each keystroke.
                ProfileField(
                    "First name", draft.firstName, errors[UserProfile.Field.FirstName],
                    autofill = ContentType.PersonFirstName,
                    onChange = { update(draft.copy(firstName = it)) },
                )
                ProfileField(
                    "Surname", draft.surname, errors[UserProfile.Field.Surname],
                    autofill = ContentType.PersonLastName,
                    onChange = { update(draft.copy(surname = it)) },
                )

                SectionHeader("Address")
                // Address fields pass compact = true, so they get bodyMedium text and 2 dp rather
                // than 4 dp vertical padding.
                ProfileField(
                    "Address line 1", draft.addressLine1, errors[UserProfile.Field.AddressLine1],
                    autofill = ContentType.AddressStreet,
                    compact = true,
                    onChange = { update(draft.copy(addressLine1 = it)) },
                )
                ProfileField(
                    "Address line 2 (optional)", draft.addressLine2, errors[UserProfile.Field.AddressLine2],
                    autofill = ContentType.AddressAuxiliaryDetails,
                    compact = true,
                    onChange = { update(draft.copy(addressLine2 = it)) },
                )
                // Town takes the remaining width; the postcode box is fixed at 130dp.
                Row(
                    Modifier,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    ProfileField(
                        "Town / City", draft.town, errors[UserProfile.Field.Town],
                        autofill = ContentType.AddressLocality,
                        modifier = Modifier.weight(1f),
                        compact = true,
                        onChange = { update(draft.copy(town = it)) },
                    )
                    // Passing a modifier replaces ProfileField's default fillMaxWidth. Here the
                    // fixed 130 dp width leaves the weighted town field whatever is left after the
                    // 12 dp gap.
                    ProfileField(
                        "Postcode", draft.postcode, errors[UserProfile.Field.Postcode],
                        autofill = ContentType.PostalCode,
                        modifier = Modifier.width(130.dp),
                        capitalization = KeyboardCapitalization.Characters,
                        compact = true,
                        onChange = { update(draft.copy(postcode = it)) },
                    )
                }

                SectionHeader("Contact")
                // Capitalisation is switched off explicitly because ProfileField defaults to
                // Words, which would capitalise phone and email input.
                ProfileField(
                    "Telephone", draft.telephone, errors[UserProfile.Field.Telephone],
                    autofill = ContentType.PhoneNumber,
                    keyboard = KeyboardType.Phone,
                    capitalization = KeyboardCapitalization.None,
                    onChange = { update(draft.copy(telephone = it)) },
                )
                ProfileField(
                    "Email", draft.email, errors[UserProfile.Field.Email],
                    autofill = ContentType.EmailAddress,
                    keyboard = KeyboardType.Email,
                    capitalization = KeyboardCapitalization.None,
                    onChange = { update(draft.copy(email = it)) },
                )

                SectionHeader("Larkfield Loyalty")
                // With autofill = null, ProfileField adds no contentType semantics, so this field
                // carries no autofill hint.
                ProfileField(
                    "Larkfield Loyalty No. (optional)", draft.loyaltyNumber, errors[UserProfile.Field.LoyaltyNumber],
                    autofill = null,
                    capitalization = KeyboardCapitalization.Characters,
                    onChange = { update(draft.copy(loyaltyNumber = it)) },
                )
                Text(
                    "Your loyalty number is printed on your Larkfield loyalty card.",
                    color = Color.White.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.bodySmall,
                )

                // Data privacy acknowledgement — stamped when the box is ticked.
                SectionHeader("Data privacy")
                // Consent has no separate flag: a non-null privacyAcceptedAt means ticked, and
                // null means unticked.
                val consented = draft.privacyAcceptedAt != null
                // Ticking again restores the timestamp already held in store.profile if there is
                // one; otherwise it takes the current time. Example: the saved time is T, the user
                // unticks (null) and then ticks again, so privacyAcceptedAt is T once more. The
                // draft can then equal store.profile again, which disables Save.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable {
                            // The row is the tap target; the Checkbox mirrors state.
                            update(
                                draft.copy(
                                    privacyAcceptedAt = if (consented) null
                                    else (store.profile.privacyAcceptedAt ?: System.currentTimeMillis()),
                                ),
                            )
                        },
                    verticalAlignment = Alignment.Top,
                ) {
                    // With onCheckedChange = null the Checkbox has no click handling of its own,
                    // so taps land on the row's clickable.
                    Checkbox(
                        checked = consented,
                        onCheckedChange = null,
                        modifier = Modifier.padding(top = 2.dp, end = 10.dp),
                        colors = CheckboxDefaults.colors(
                            checkedColor = Color.White,
                            checkmarkColor = BrandNavy,
                            uncheckedColor = Color.White,
                        ),
                    )
                    Text(
                        "I agree to Larkfield Stores storing and using my details as described in the privacy policy.",
                        color = Color.White,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The padding before clickable adds space outside the tap target. The padding
                // after it enlarges the target by 4 dp above and below.
                Row(
                    Modifier
                        .padding(top = 10.dp)
                        .clickable { uriHandler.openUri("https://www.larkfield-stores.example/privacy-policy") }
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Outlined.Description, null, Modifier.size(16.dp), tint = Color.White)
                    // The leading spaces in the string provide the gap after the icon, since the
                    // Row has no spacing arrangement.
                    Text(
                        "  Read our privacy policy",
                        color = Color.White,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The privacy error appears below the policy link rather than next to the
                // checkbox, and only once a save attempt has flagged it.
                errors[UserProfile.Field.Privacy]?.let { ErrorText(it) }

                // Compared with !=, that is equals on UserProfile. An untouched or fully restored
                // form leaves Save disabled, so save can only be triggered on an edited draft.
                val changed = draft != store.profile
                WhiteCapsuleButton(
                    text = "Save details",
                    onClick = AccountSaveAction(store, focus, draftState, errorsState, showWelcomeState),
                    modifier = Modifier.fillMaxWidth().padding(top = 24.dp, bottom = 24.dp),
                    enabled = changed,
                )
            }
        }

        // Welcome overlay — covers everything once the save validates.
        AnimatedVisibility(visible = showWelcome, enter = fadeIn()) {
            // The first name is read from store.profile rather than from the draft.
            WelcomeOverlay(firstName = store.profile.firstName)
        }
    }
}

/** Validates fully and surfaces every error; if clean, saves, clears
 * focus so the keyboard drops and shows the welcome. */
internal fun saveAccount(
    store: AppStore,
    focus: FocusManager,
    draft: MutableState<UserProfile>,
    errors: MutableState<Map<UserProfile.Field, String>>,
    showWelcome: MutableState<Boolean>,
) {
    // Validation runs on the normalised copy, so input that would fail only before
    // normalisation passes. On failure the draft keeps the user's raw text, not the cleaned
    // one.
    val cleaned = draft.value.normalised()
    val found = cleaned.validationErrors()
    errors.value = found
    if (found.isNotEmpty()) return
    // The draft takes the cleaned value before it is handed to the store, so what the form
    // shows matches what was passed to saveProfile.
    draft.value = cleaned
    store.saveProfile(cleaned)
    focus.clearFocus()
    showWelcome.value = true
}

/**
 * Titles are upper-cased at draw time, so callers pass them in normal case.
 */
@Composable
private fun SectionHeader(title: String) {
    Text(
        title.uppercase(),
        color = Color.White.copy(alpha = 0.6f),
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier.padding(top = 20.dp, bottom = 6.dp),
    )
}

@Composable
private fun ErrorText(message: String) {
    // Shared by ProfileField and the privacy section, so every error line gets the same colour,
    // text size and 2 dp top gap.
    Text(message, color = ErrorRed, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 2.dp))
}

/**
 * modifier defaults to full width. A caller's modifier replaces that default and has the vertical
 * padding appended after it.
 */
@Composable
private fun ProfileField(
    label: String,
    value: String,
    error: String?,
    autofill: ContentType?,
    modifier: Modifier = Modifier.fillMaxWidth(),
    keyboard: KeyboardType = KeyboardType.Text,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.Words,
    compact: Boolean = false,
    onChange: (String) -> Unit,
) {
    // Compact fields use body-medium text and tighter vertical padding.
    val textStyle = if (compact) MaterialTheme.typography.bodyMedium else MaterialTheme.typography.bodyLarge
    Column(modifier = modifier.padding(vertical = if (compact) 2.dp else 4.dp)) {
        // isError follows whether a message was passed, so the red outline and the ErrorText below
        // always appear together. Every field is single-line with autocorrect off, including the
        // name fields.
        OutlinedTextField(
            value = value,
            onValueChange = onChange,
            modifier = Modifier
                .fillMaxWidth()
                .then(if (autofill != null) Modifier.semantics { contentType = autofill } else Modifier),
            textStyle = textStyle,
            label = { Text(label, maxLines = 1) },
            isError = error != null,
            keyboardOptions = KeyboardOptions(
                capitalization = capitalization,
                autoCorrectEnabled = false,
                keyboardType = keyboard,
            ),
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                cursorColor = Color.White,
                focusedBorderColor = Color.White,
                unfocusedBorderColor = Color.White.copy(alpha = 0.4f),
                focusedLabelColor = Color.White,
                unfocusedLabelColor = Color.White.copy(alpha = 0.7f),
            ),
        )
        error?.let { ErrorText(it) }
    }
}

/** The post-save welcome: the logo and a thank-you line. It swallows all
 * touches (an empty clickable absorbs taps so nothing behind it can be pressed)
 * and has no dismiss control — the screen leaves by itself after five seconds. */
@Composable
private fun WelcomeOverlay(firstName: String) {
    // fillMaxSize within the outer Box makes the overlay as large as the screen area, covering
    // both the form and its scaffold.
    Box(
        Modifier
            .fillMaxSize()
            .background(BrandNavy)
            .clickable(enabled = true, onClick = {}),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // widthIn caps the logo at 200 dp but lets it shrink in narrower layouts. With a null
            // contentDescription it is treated as decorative by accessibility services.
            Image(
                painter = painterResource(R.drawable.dovecote_logo),
                contentDescription = null,
                modifier = Modifier.widthIn(max = 200.dp),
            )
            // The centred text with 32 dp side padding wraps within the overlay width instead of
            // running to the screen edges.
            Text(
                "Thanks $firstName all done welcome to Larkfield Stores",
                color = Color.White,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(horizontal = 32.dp),
            )
        }
    }
}
