/*
 * Serves .post files from a temporary folder with a local BlogServer and points the app at it
 * through the dovecote.blog.page system property. It then checks the blog screen and HelenBlog's
 * parsing. The server starts on a free port before each test and stops after it. Tests write posts
 * into the folder as they go, so what the next load returns changes between steps.
 */
package com.example.dovecotetrading.helen

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import blog.BlogServer
import com.example.dovecotetrading.MainActivity
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class HelenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * JUnit 4 makes a new instance per test, so each test gets its own empty folder.
     */
    private val folder: Path = Files.createTempDirectory("posts")
    private lateinit var blog: BlogServer

    @Before
    fun startBlog() {
        blog = BlogServer.start(folder, 0)
        // The app takes the blog address from this property, so it is set before the screen opens.
        System.setProperty("dovecote.blog.page", blog.base)
    }

    @After
    fun stopBlog() = blog.stop()

    private fun post(slug: String, text: String) = File(folder.toFile(), "$slug.post").writeText(text.trimIndent())

    private fun waitFor(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun theNewestPostShowsItsBlocksInOrderAndOpensOnTheWebsite() {
        File("stubs/blog/posts").listFiles()!!.forEach { it.copyTo(File(folder.toFile(), it.name)) }
        rule.onNodeWithText("Hear from Clara").performClick()
        waitFor("Summer at the shop")
        rule.onNodeWithText("1 July 2026").assertExists()
        val order = listOf("What's new this summer", "Our linen shirts are back, in five new colours.",
            "The best summer yet for the shop floor.", "Garden gifts by the window", "1.  ", "Come in on a Saturday", "3.  ",
            "Spin & Win for a discount", "Read more on our website.")
        // Each text is scrolled into view first so it is composed and has bounds.
        order.forEach { rule.onNodeWithText(it).performScrollTo() }
        val tops = order.map(::top)
        // The sorted tops equal the list only if every block sits below the one before it.
        assertEquals(tops.sorted(), tops)
        assertTrue(runBlocking { HelenBlog.picture("${blog.base}/pictures/summer.png") }!!.width == 120)

        rule.onNodeWithText("View on our website").performScrollTo().performClick()
        val opened = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("${blog.base}/2026-07-01-summer-at-the-shop", opened.dataString)
    }

    @Test
    fun loadingFailureRetryNoPostsAndTheFeedSummaryFallback() {
        // When use ends the socket closes and breaks the waiting connection, which brings up the
        // failure message.
        ServerSocket(0).use { silent -> // takes the connection and never answers
            System.setProperty("dovecote.blog.page", "http://127.0.0.1:${silent.localPort}/blog")
            rule.onNodeWithText("Hear from Clara").performClick()
            rule.onNodeWithText("Loading Marion's latest post…").assertExists()
        }
        waitFor("Can't load Marion's latest post")
        // Retry reads the property again and now reaches the server, whose folder is still empty.
        System.setProperty("dovecote.blog.page", blog.base)
        rule.onNodeWithText("Retry").performClick()
        waitFor("No posts yet")

        // This post has a summary and a picture but no body. Its blocks fall back to the picture,
        // resolved against the shop site rather than the blog server, followed by the summary as
        // one paragraph.
        post("plain", """
            title: Just a summary
            date: 2026-08-02
            summary: Only the feed has words for this one.
            picture: /images/plain.png
        """)
        rule.onNodeWithText("Retry").performClick()
        waitFor("Just a summary")
        val fallback = runBlocking { HelenBlog.latestPost() }!!
        // A year-month-day date shows as the day without a leading zero, then the month name, then
        // the year.
        assertEquals("2 August 2026", fallback.date)
        assertEquals(
            listOf(PostBlock.Picture("https://shopfront.example/images/plain.png"),
                PostBlock.Words("Only the feed has words for this one.", PostBlock.Kind.Paragraph, emptyList())),
            fallback.blocks,
        )
    }

    @Test
    fun blocksSpansAndAddressesParse() {
        post("older", "title: Older\ndate: 2026-01-01\n\nOld words")
        post("styled", """
            title: Styled
            date: 2026-03-04T10:00:00Z

            # Heading
            > Quoted
            - Bullet
            1. First
            😀 **bold** and *it* with [a link](/about)
            ![](//cdn.example/b.png)
        """)
        // latestPost goes by date, so the styled post wins over the earlier one.
        val post = runBlocking { HelenBlog.latestPost() }!!
        assertEquals("Styled", post.title)
        assertEquals("${blog.base}/styled", post.url)
        assertEquals(
            listOf(PostBlock.Kind.Heading, PostBlock.Kind.Quote, PostBlock.Kind.Bullet, PostBlock.Kind.Numbered, PostBlock.Kind.Paragraph),
            post.blocks.filterIsInstance<PostBlock.Words>().map { it.kind },
        )
        // Blocks 0 to 3 are the heading, quote, bullet and numbered lines, so the styled line is
        // block 4.
        val words = post.blocks[4] as PostBlock.Words
        assertEquals("😀 bold and it with a link", words.text)
        // Ranges are UTF-16 offsets with exclusive ends. The emoji takes two units, so bold runs 3
        // to 7, the italic word 12 to 14, and the link 20 to 26, with its path resolved against
        // the shop site.
        assertEquals(
            listOf(TextStyleRange(3, 7, bold = true, italic = false), TextStyleRange(12, 14, bold = false, italic = true),
                TextStyleRange(20, 26, bold = false, italic = false, link = "https://shopfront.example/about")),
            words.styles,
        )
        assertEquals(PostBlock.Picture("https://cdn.example/b.png"), post.blocks[5])

        // Start and length count code points and return UTF-16 offsets. One code point from index
        // 1 is the emoji, units 1 to 3. A start past the end clamps to the length, 4. A negative
        // length gives an empty range.
        assertEquals(1 to 3, HelenBlog.characterRange("a😀b", 1, 1))
        assertEquals(4 to 4, HelenBlog.characterRange("a😀b", 10, 1))
        assertEquals(1 to 1, HelenBlog.characterRange("a😀b", 1, -2))
        assertNull(runBlocking { HelenBlog.picture("${blog.base}/pictures/missing.png") })
    }
}
