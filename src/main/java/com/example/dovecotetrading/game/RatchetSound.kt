/*
 * Loads one click sound into a SoundPool and plays it on demand. release frees the pool, which
 * cannot play afterwards.
 */
package com.example.dovecotetrading.game

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.example.dovecotetrading.R

/** The ratchet's click, one short recording (res/raw/ratchet_click). */
class RatchetSound(context: Context) {
    /**
     * Up to four clicks can sound at once.
     */
    private val pool =
        SoundPool.Builder()
            .setMaxStreams(4)
            .setAudioAttributes(
                AudioAttributes
                    .Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
            ).build()
    /**
     * SoundPool loads in the background, so a play before loading ends can be silent.
     */
    private val click = pool.load(context, R.raw.ratchet_click, 1)

    /** Play the click once at full volume and normal rate. */
    fun play() {
        // Left and right volume 1, priority 1, no loop, normal rate.
        pool.play(click, 1f, 1f, 1, 0, 1f)
    }

    fun release() = pool.release()
}
