/*
 * Builds the news screens: a fixed list of site pages shown as cards, a screen that loads a chosen
 * page's URL in a WebView, and a screen that shows the feed through an inline HTML page. Both web
 * screens keep three remembered values, loading, failed and reloadKey. DovecoteWebView's callbacks
 * update them, and they decide whether the spinner or the failure message is layered over the
 * WebView. Only the page screen passes isOwnSite, which accepts a host that equals one of the
 * listed domains or ends with one of them.
 */
package com.example.dovecotetrading.news

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.FlutterDash
import androidx.compose.material.icons.filled.FormatQuote
import androidx.compose.material.icons.filled.Redeem
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.dovecotetrading.ui.DovecoteScreen
import com.example.dovecotetrading.ui.DovecoteWebView
import com.example.dovecotetrading.ui.LoadFailedMessage

/**
 * The list order is the card order in NewsListScreen, because that screen reads the entries by
 * index.
 */
val websitePages = listOf(
    NewsItem(
        title       = "Hear From Clara!",
        summary     = "Stories about our wonderful suppliers, plus hints and tips.",
        url         = "https://www.millbrook.example/hear-from-clara",
        icon        = Icons.Default.FormatQuote
    ),
    NewsItem(
        title       = "Christmas Opening",
        summary     = "When the Millbrook Stores shop is open over Christmas.",
        url         = "https://www.millbrook.example/christmas-opening",
        icon        = Icons.Default.Redeem
    ),
    NewsItem(
        title       = "Our Story",
        summary     = "About Millbrook Stores in Eastfield.",
        url         = "https://www.millbrook.example/our-story",
        icon        = Icons.Default.FlutterDash
    )
)

// MirrorApp Instagram feed shown inside an iframe.
private const val FEED_URL = "https://app.mirror-app.com/feed-instagram/YOUR_FEED_ID/preview"

// MirrorApp iframe-bridge script; it provides iFrameSetup for the feed iframe.
private const val BRIDGE_SCRIPT =
    "https://cdn.jsdelivr.net/npm/@mirrorapp/iframe-bridge@latest/dist/index.umd.js"

// Page wrapping the feed iframe.
private val feedHtml = """
    <!doctype html>
    <html><head>
    <meta name="viewport" content="width=device-width, initial-scale=1, maximum-scale=1">
    <style>
      html, body { margin: 0; padding: 0; background: #243745; }
      iframe { display: block; min-height: 100vh; }
    </style>
    <script src="$BRIDGE_SCRIPT"></script>
    </head><body>
    <iframe onload="if (window.iFrameSetup) iFrameSetup(this)"
            src="$FEED_URL"
            style="width:100%;border:none;overflow:hidden;" scrolling="no"></iframe>
    </body></html>
""".trimIndent()

// Hosts treated as our own site, including their subdomains.
private val ownHosts = listOf("millbrook.example", "secureserversites.net", "wsimg.com", "mirror-app.com")

/**
 * Shows the feed with a "More news" action that calls onMoreNews. The page is not fetched by URL:
 * it is built from feedHtml and loaded with a fixed base URL, so the inline page takes that site
 * as its origin.
 */
@Composable
fun InstagramScreen(onBack: () -> Unit, onMoreNews: () -> Unit) {
    // These values are remembered, so they survive recomposition, but they start again at true,
    // false and 0 whenever the screen re-enters composition.
    var loading   by remember { mutableStateOf(true) }
    var failed    by remember { mutableStateOf(false) }
    var reloadKey by remember { mutableIntStateOf(0) }

    DovecoteScreen(
        title    = "Instagram",
        onBack   = onBack,
        actions  = {
            TextButton(onClick = onMoreNews) {
                Text("More news", color = Color.White, fontWeight = FontWeight.SemiBold)
                // The content description is null because the "More news" text beside the icon
                // already labels the button.
                Icon(Icons.AutoMirrored.Filled.ArrowForward, null, tint = Color.White,
                    modifier = Modifier.size(16.dp))
            }
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The WebView is hidden while the failure message is shown.
            DovecoteWebView(
                reloadKey    = reloadKey,
                modifier     = Modifier.fillMaxSize().alpha(if (failed) 0f else 1f),
                onFinished   = { loading = it },
                onFailed     = { failed = true },
                loadInitial  = { it.loadDataWithBaseURL(
                    "https://www.millbrook.example/", feedHtml, "text/html", "utf-8", null) }
            )
            // Box draws later children on top, so the spinner covers the WebView. It is held back
            // once failed is set, even if loading is still true.
            if (loading && !failed) LoadingIndicator("Loading posts…")
            // Retry clears failed and sets loading so the spinner covers the new attempt. It also
            // increments reloadKey, for example from 0 to 1, so DovecoteWebView receives a changed
            // key.
            if (failed) LoadFailedMessage(
                title          = "Can't load Instagram posts",
                subtitle       = "Check your internet connection and try again.",
                onRetry        = { failed = false; loading = true; reloadKey++ }
            )
        }
    }
}

/**
 * Tapping a card passes its NewsItem to onOpen, which leaves navigation to the caller.
 */
@Composable
fun NewsListScreen(onBack: () -> Unit, onOpen: (NewsItem) -> Unit) {
    DovecoteScreen(title = "Millbrook News", onBack = onBack) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            items(websitePages.size) { index ->
                NewsItemCard(websitePages[index], onOpen)
            }
            // Adds trailing room after the last card, beyond the 16 dp content padding and the 10
            // dp gap that spacedBy also places before this item.
            item { Spacer(Modifier.height(20.dp)) }
        }
    }
}

// True when the host is one of ownHosts or a subdomain of one.
private fun isOwnSite(uri: Uri): Boolean {
    // A URI without a host, such as an opaque one, is never treated as the site's own.
    val host = uri.host ?: return false
    // A host matches only when it equals a listed domain or has a dot right before it. For a
    // listed domain d, d and shop.d match but myd does not.
    return ownHosts.any { host == it || host.endsWith(".$it") }
}

/**
 * Loads item.url directly, with the same loading and failure overlay as the feed screen, and hands
 * isOwnSite to DovecoteWebView as its host test.
 */
@Composable
fun WebPageScreen(item: NewsItem, onBack: () -> Unit) {
    // Nothing here is keyed to item, so a different item passed while the screen stays composed
    // keeps the current flag values.
    var loading   by remember { mutableStateOf(true) }
    var failed    by remember { mutableStateOf(false) }
    var reloadKey by remember { mutableIntStateOf(0) }

    DovecoteScreen(title = item.title, onBack = onBack) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // On failure the WebView stays composed but is drawn at alpha 0 rather than removed,
            // so it keeps its instance while the message is shown.
            DovecoteWebView(
                reloadKey    = reloadKey,
                modifier     = Modifier.fillMaxSize().alpha(if (failed) 0f else 1f),
                isOwnSite    = ::isOwnSite,
                onFinished   = { loading = it },
                onFailed     = { failed = true },
                loadInitial  = { it.loadUrl(item.url) }
            )
            if (loading && !failed) LoadingIndicator("Loading…")
            // Same reset as the feed screen: clear failed, show the spinner, and change reloadKey
            // so DovecoteWebView gets a new key.
            if (failed) LoadFailedMessage(
                title          = "Can't load this page",
                subtitle       = "Check your internet connection and try again.",
                onRetry        = { failed = false; loading = true; reloadKey++ }
            )
        }
    }
}

/**
 * Fills the space its parent gives and centres a white spinner with the caption under it. Both web
 * screens use it as their loading overlay.
 */
@Composable
fun LoadingIndicator(label: String) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(color = Color.White)
            Text(label, color = Color.White, modifier = Modifier.padding(top = 12.dp))
        }
    }
}
