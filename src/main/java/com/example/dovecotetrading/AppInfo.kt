/*
 * Extension helpers that start another app through an implicit intent, one to view a URL and one
 * to open the dialler. If no installed app accepts the intent, each shows a short toast instead of
 * crashing.
 */
package com.example.dovecotetrading

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

/**
 * Opens [url] in whichever app on the device handles it, outside this app.
 */
fun Context.openExternal(url: String) {
    try {
        // NEW_TASK lets this run from a context that is not an activity, such as the application
        // context.
        startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    } catch (_: ActivityNotFoundException) {
        Toast.makeText(this, "No app on this phone can open that link", Toast.LENGTH_SHORT).show()
    }
}

/** Opens the dialler for a number given as a "tel:" URI in [telUri]. */
fun Context.dial(telUri: String) {
    try {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(telUri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (_: ActivityNotFoundException) {
        Toast.makeText(this, "This device can't make phone calls", Toast.LENGTH_SHORT).show()
    }
}
