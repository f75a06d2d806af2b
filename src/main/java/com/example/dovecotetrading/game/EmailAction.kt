/*
 * Bundles the email step's four inputs into a no-argument function object, and each call passes
 * them unchanged to emailWin. noEmailApp is state shared with the caller.
 */
package com.example.dovecotetrading.game

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.dovecotetrading.data.AppStore
import kotlinx.coroutines.CoroutineScope

/** Runs the screen's "email my win" with the values it was given. */
internal class EmailAction(
    private val store: AppStore,
    private val scope: CoroutineScope,
    private val context: Context,
    private val noEmailApp: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() = emailWin(store, scope, context, noEmailApp)
}
