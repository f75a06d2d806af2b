/*
 * Checks the Instagram feed, the news list and the news pages, which show their content in the
 * activity's WebView. Before each test a profile with a first name is saved and the activity
 * recreated, so the home screen greets by name. Robolectric loads no real pages, so pageLoads and
 * keeps call the WebView's client on the UI thread. They replay page events and ask whether a link
 * stays in the app, and each screen's state is then read from its texts.
 */
package com.example.dovecotetrading.news

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.dovecotetrading.MainActivity
import com.example.dovecotetrading.account.UserProfile
import com.example.dovecotetrading.data.AppStore
import com.example.dovecotetrading.offline
import com.example.dovecotetrading.request
import com.example.dovecotetrading.webView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class NewsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val started get() = shadowOf(rule.activity.application)

    @Before
    fun signUp() {
        AppStore(rule.activity.applicationContext).saveProfile(UserProfile(firstName = "Jo"))
        rule.activityRule.scenario.recreate()
    }

    /** Plays a page load through the WebView's client, as the WebView would. */
    private fun pageLoads(failing: Boolean = false) = rule.waitForIdle().also { rule.runOnUiThread {
        val webView = rule.activity.webView()
        webView.webViewClient.onPageStarted(webView, "https://www.millbrook.example/", null)
        if (failing) webView.webViewClient.onReceivedError(webView, request("https://www.millbrook.example/"), offline)
        webView.webViewClient.onPageFinished(webView, "https://www.millbrook.example/")
    } }

    /** Whether the page screen's WebView keeps [url] when the user follows it. */
    private fun keeps(url: String): Boolean {
        var kept = false
        rule.waitForIdle()
        // The client returns true when it takes a link away from the WebView, so kept is the
        // opposite. runOnUiThread waits for the block, so kept is set before it is returned.
        rule.runOnUiThread { rule.activity.webView().let { kept = !it.webViewClient.shouldOverrideUrlLoading(it, request(url)) } }
        return kept
    }

    private fun openNewsList() {
        rule.onNodeWithText("Instagram").performClick()
        rule.onNodeWithText("More news").performClick()
    }

    @Test
    fun instagramLoadsItsFeedShowsAFailureRetriesAndLeadsToTheNews() {
        rule.onNodeWithText("Instagram").performClick()
        rule.onNodeWithText("Loading posts…").assertExists()
        // The feed is HTML with an iframe, loaded with a base URL rather than by address.
        val feed = shadowOf(rule.activity.webView()).lastLoadDataWithBaseURL
        assertEquals("https://www.millbrook.example/", feed.baseUrl)
        assertTrue(feed.data.contains("<iframe"))
        pageLoads()
        rule.onNodeWithText("Loading posts…").assertDoesNotExist()

        // The error comes before onPageFinished, so the failure state must outlast the finish.
        pageLoads(failing = true)
        rule.onNodeWithText("Can't load Instagram posts").assertExists()
        rule.onNodeWithText("Retry").performClick()
        rule.onNodeWithText("Can't load Instagram posts").assertDoesNotExist()
        rule.onNodeWithText("Loading posts…").assertExists()
        // Retry makes a new load, seen here as a different recorded load object.
        assertNotSame(feed, shadowOf(rule.activity.webView()).lastLoadDataWithBaseURL)

        rule.onNodeWithText("More news").performClick()
        rule.onNodeWithText("Millbrook News").assertExists()
    }

    @Test
    fun aNewsCardOpensItsPageWhichKeepsOwnLinksAndHomeReturns() {
        openNewsList()
        websitePages.forEach {
            rule.onNodeWithText(it.title).assertExists()
            rule.onNodeWithText(it.summary).assertExists()
        }
        rule.onNodeWithText("Our Story").performClick()
        rule.waitForIdle()
        // Unlike the feed, a news page is loaded by its address.
        assertEquals("https://www.millbrook.example/our-story", shadowOf(rule.activity.webView()).lastLoadedUrl)
        rule.onNodeWithText("Loading…").assertExists()
        pageLoads(failing = true)
        rule.onNodeWithText("Can't load this page").assertExists()
        rule.onNodeWithText("Retry").performClick()
        rule.onNodeWithText("Loading…").assertExists()

        // A link on the same site stays in the WebView and starts nothing outside.
        assertTrue(keeps("https://www.millbrook.example/christmas-opening"))
        assertNull(started.nextStartedActivity)
        assertFalse(keeps("https://elsewhere.example/page"))
        val outside = started.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals("https://elsewhere.example/page", outside.dataString)

        // System back returns from a page to the list. The list's Back button returns to the feed,
        // which has no Home button.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Millbrook News").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Instagram").assertExists()
        rule.onNodeWithContentDescription("Home").assertDoesNotExist()
        rule.onNodeWithText("More news").performClick()
        rule.onNodeWithContentDescription("Home").performClick()
        rule.onNodeWithText("Welcome back, Jo").assertExists()
    }

    @Test
    fun ownSitesAreTheListedHostsAndTheirSubdomainsOnly() {
        openNewsList()
        rule.onNodeWithText("Christmas Opening").performClick()
        assertTrue(keeps("https://millbrook.example/"))
        // Matching is by host, not by text. A host that merely ends with or begins with an own
        // host's name is refused, and so is a mailto link.
        assertFalse(keeps("https://notmillbrook.example/"))
        assertFalse(keeps("https://millbrook.example.evil.example/"))
        assertFalse(keeps("mailto:hello@millbrook.example"))
    }
}
