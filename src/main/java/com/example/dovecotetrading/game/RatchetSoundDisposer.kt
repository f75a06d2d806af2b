/*
 * Frees the ratchet's SoundPool once, when its DisposableEffect leaves the composition.
 */
package com.example.dovecotetrading.game

import androidx.compose.runtime.DisposableEffectResult

/** Frees the click sound when the screen goes away. */
class RatchetSoundDisposer(private val ratchetSound: RatchetSound) : DisposableEffectResult {
    override fun dispose() = ratchetSound.release()
}
