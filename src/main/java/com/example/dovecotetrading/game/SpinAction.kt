/*
 * Bundles the spin's inputs into an object that can be called with no arguments, for use wherever
 * a plain () -> Unit is wanted. Each call forwards all ten values, in the same order, to
 * spinWheel. The MutableState values are shared with whoever built the action, so changes
 * made through them are seen there too.
 */
package com.example.dovecotetrading.game

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.example.dovecotetrading.data.AppStore
import kotlinx.coroutines.CoroutineScope

/** Runs the screen's spin with the values it was given. */
internal class SpinAction(
    private val mustWait: Boolean,
    private val sliceAngle: Float,
    private val rotation: Animatable<Float, AnimationVector1D>,
    private val scope: CoroutineScope,
    private val isSpinning: MutableState<Boolean>,
    private val copied: MutableState<Boolean>,
    private val funPercent: MutableState<Int?>,
    private val haptics: HapticFeedback,
    private val store: AppStore,
    private val ratchetSound: RatchetSound?,
) : () -> Unit {
    /**
     * The values are fixed when the object is built, so a different mustWait needs a new
     * SpinAction.
     */
    override operator fun invoke() =
        spinWheel(mustWait, sliceAngle, rotation, scope, isSpinning, copied, funPercent, haptics, store, ratchetSound)
}
