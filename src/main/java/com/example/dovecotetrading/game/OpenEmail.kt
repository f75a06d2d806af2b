/*
 * Opens an email app prefilled from a WinEmail, attaching the win picture when one is given. A
 * mailto intent is used to find which packages count as email apps. Each of those packages gets an
 * explicit PNG send intent, and only the ones that resolve are kept. No target falls back to the
 * mailto draft, one is started directly, and several go through a chooser.
 */
package com.example.dovecotetrading.game

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.net.toUri

/**
 * Opens an email app pre-filled from [email].
 *
 * With a [picture], each email app that can take a PNG share gets its own
 * addressed intent with the image attached (also on the intent's ClipData).
 * Without a picture, or when no such app is found, a plain mailto draft is used.
 *
 * @return whether an activity was started.
 */
fun Context.openEmail(email: WinEmail, picture: Uri?): Boolean {
    // This one intent finds the email apps and is also the fallback that gets launched.
    val mailto = Intent(Intent.ACTION_SENDTO, "mailto:".toUri())
    val targets = if (picture == null) {
        emptyList()
    } else {
        // mapNotNull drops any package whose send intent resolves to no activity, so targets only
        // holds launchable intents.
        emailAppPackages(mailto).mapNotNull { pkg ->
            Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .setPackage(pkg)
                .addMessage(email)
                .putExtra(Intent.EXTRA_STREAM, picture)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .apply { clipData = ClipData.newRawUri(null, picture) }
                .takeIf { it.resolveActivity(packageManager) != null }
        }
    }
    // With no picture, or no usable target, the draft has no attachment.
    val intent = when (targets.size) {
        // addMessage fills in the mailto intent itself and returns it.
        0 -> mailto.addMessage(email)
        1 -> targets.single()
        // Several: the first goes on top, the rest are offered as extra choices.
        else -> Intent.createChooser(targets.first(), "Email my win")
            .putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.drop(1).toTypedArray())
    }
    // Returns false when the system finds no activity for the chosen intent.
    return try {
        startActivity(intent)
        true
    } catch (_: ActivityNotFoundException) {
        false
    }
}

/**
 * Changes the receiver and returns it so calls can be chained. To and CC go in as single-item
 * arrays, and CC is added only when the email has one.
 */
private fun Intent.addMessage(email: WinEmail): Intent {
    putExtra(Intent.EXTRA_EMAIL, arrayOf(email.to))
    email.cc?.let { putExtra(Intent.EXTRA_CC, arrayOf(it)) }
    putExtra(Intent.EXTRA_SUBJECT, email.subject)
    putExtra(Intent.EXTRA_TEXT, email.body)
    return this
}

/** Packages that register a mailto handler — the Android way of asking "is this an email app". */
private fun Context.emailAppPackages(mailto: Intent): List<String> {
    // An app may register several mailto activities, so package names are deduplicated.
    val all = packageManager.queryIntentActivities(mailto, 0)
        .map { it.activityInfo.packageName }
        .distinct()
    // If the default mailto handler is among them, use only that one.
    val default = packageManager.resolveActivity(mailto, PackageManager.MATCH_DEFAULT_ONLY)
        ?.activityInfo?.packageName
    // With no default handler, null is not in the list, so every mailto package is returned; with
    // no mailto handler at all the list is empty.
    return if (default in all) listOfNotNull(default) else all
}
