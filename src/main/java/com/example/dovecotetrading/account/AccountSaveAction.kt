/*
 * Wraps the Account screen's save step as a no-argument function object, holding the store, focus
 * manager and three screen states so it can be passed straight to a click handler.
 */
package com.example.dovecotetrading.account

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.example.dovecotetrading.data.AppStore

/** Save action of the Account screen; hands the screen state to the save routine. */
internal class AccountSaveAction(
    private val store: AppStore,
    private val focus: FocusManager,
    private val draft: MutableState<UserProfile>,
    private val errors: MutableState<Map<UserProfile.Field, String>>,
    private val showWelcome: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Hands over the state holders themselves rather than their values, so each call sees the
     * screen's latest edits.
     */
    override fun invoke() = saveAccount(store, focus, draft, errors, showWelcome)
}
