/*
 * The building blocks every screen shares: the navy screen frame with its top bar (title, back,
 * the screen's actions and, from two screens deep, Home), the two capsule buttons, the load
 * failure message with Retry, and the WebView that the web screens load their pages into. The
 * capture-less slot contents (back and home icons, empty actions) are the hoisted lambdas of
 * ComposableSingletons.CommonKt.
 */
package com.example.dovecotetrading.ui

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.example.dovecotetrading.openExternal
import com.example.dovecotetrading.ui.theme.BrandNavy

/** The HomeNavigation that DovecoteApp provides to the screen on top of the stack. */
val LocalHomeNavigation = compositionLocalOf { HomeNavigation(goHome = {}, hasPreviousPage = false) }

/** A navy screen with a top bar: back (while [backVisible]), [title], [actions], then Home. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DovecoteScreen(
    title: String,
    onBack: () -> Unit,
    backVisible: Boolean = true,
    actions: @Composable RowScope.() -> Unit = ComposableSingletons.CommonKt.emptyRowContent,
    content: @Composable (PaddingValues) -> Unit,
) {
    val home = LocalHomeNavigation.current
    Scaffold(
        containerColor = BrandNavy,
        contentColor = Color.White,
        topBar = {
            TopAppBar(
                title = { Text(title, fontWeight = FontWeight.SemiBold) },
                navigationIcon = {
                    if (backVisible) IconButton(onClick = onBack, content = ComposableSingletons.CommonKt.backIcon)
                },
                actions = {
                    actions()
                    if (home.hasPreviousPage) {
                        IconButton(onClick = home.goHome, content = ComposableSingletons.CommonKt.homeIcon)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = BrandNavy,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White,
                    actionIconContentColor = Color.White,
                ),
            )
        },
        content = content,
    )
}

/** A white capsule with navy text, the icon before the text. */
@Composable
fun WhiteCapsuleButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.White,
            contentColor = BrandNavy,
            disabledContainerColor = Color.White.copy(alpha = 0.3f),
            disabledContentColor = BrandNavy.copy(alpha = 0.6f),
        ),
        contentPadding = contentPadding,
    ) { CapsuleLabel(text, icon) }
}

/** A white-outlined capsule with white text, the icon before the text. */
@Composable
fun OutlineCapsuleButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        border = BorderStroke(1.5.dp, if (enabled) Color.White else Color.White.copy(alpha = 0.4f)),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = Color.White,
            disabledContentColor = Color.White.copy(alpha = 0.4f),
        ),
        contentPadding = contentPadding,
    ) { CapsuleLabel(text, icon) }
}

@Composable
private fun CapsuleLabel(text: String, icon: ImageVector?) {
    if (icon != null) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
    }
    Text(text, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
}

/** A centred [title], a line under it and a Retry button. */
@Composable
fun LoadFailedMessage(title: String, subtitle: String, onRetry: () -> Unit) {
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(title, color = Color.White, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
            Text(
                subtitle,
                color = Color.White.copy(alpha = 0.7f),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
            WhiteCapsuleButton(text = "Retry", onClick = onRetry)
        }
    }
}

/**
 * A WebView with JavaScript on. [loadInitial] runs once, and again whenever [reloadKey] changes.
 * [onFinished] gets true when a page starts and false when it is done; [onFailed] is called when
 * the main page fails to load. A link whose address [isOwnSite] rejects opens outside the app;
 * without [isOwnSite], every link stays in the WebView.
 */
@Composable
fun DovecoteWebView(
    reloadKey: Int = 0,
    modifier: Modifier = Modifier,
    isOwnSite: ((Uri) -> Boolean)? = null,
    onFinished: (Boolean) -> Unit,
    onFailed: () -> Unit = {},
    loadInitial: (WebView) -> Unit,
) {
    val context = LocalContext.current
    val finished by rememberUpdatedState(onFinished)
    val failed by rememberUpdatedState(onFailed)
    val ownSite by rememberUpdatedState(isOwnSite)
    val webView = remember {
        WebView(context).apply {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) = finished(true)

                override fun onPageFinished(view: WebView, url: String?) = finished(false)

                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    if (request.isForMainFrame) failed()
                }

                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    val keep = ownSite ?: return false
                    if (keep(request.url)) return false
                    context.openExternal(request.url.toString())
                    return true
                }
            }
        }
    }
    LaunchedEffect(reloadKey) { loadInitial(webView) }
    AndroidView(factory = { webView }, modifier = modifier)
}
