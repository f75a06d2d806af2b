package com.example.dovecotetrading

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.core.view.children

/** The WebView the current screen shows. */
fun Activity.webView(): WebView {
    fun find(view: View): WebView? = view as? WebView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
    return find(window.decorView)!!
}

/** A request as the WebView hands it to its client: a main page, or a link the user followed. */
fun request(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/** The error a WebView reports when a page can't be reached. */
val offline = object : WebResourceError() {
    override fun getErrorCode() = -2
    override fun getDescription() = "net::ERR_INTERNET_DISCONNECTED"
}
