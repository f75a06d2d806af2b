/*
 * Runs WinPicture.save on the Default dispatcher with the store's current percent and code, and
 * turns an IOException into a null result.
 */
package com.example.dovecotetrading.game

import android.content.Context
import android.net.Uri
import com.example.dovecotetrading.data.AppStore
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The picture that goes with the win email. */
object WinEmailPicture {
    /** Save the win picture off the main thread. Returns the saved picture's URI,
     *  or null when saving failed. */
    suspend fun image(context: Context, store: AppStore): Uri? =
        withContext(Dispatchers.Default) {
            try {
                WinPicture.save(context, store.wonPercent, store.wonCode)
            } catch (e: IOException) {
                null
            }
        }
}
