package com.example.dovecotetrading

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import blog.BlogServer
import java.nio.file.Path
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The app's start, not a test: MainActivity under Robolectric, its host here, with the blog
 * stand-in (stubs/blog) serving stubs/blog/posts. It prints what Home shows, then taps each label
 * of the system property taps (comma-separated: a button's text or an icon's description, such
 * as Back or Home) in order, and prints each screen it reaches. See the README.
 */
@RunWith(AndroidJUnit4::class)
class StartApp {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val blog = BlogServer.start(Path.of("stubs/blog/posts"), 0)
        System.setProperty("dovecote.blog.page", blog.base)
        try {
            printScreen("Home")
            System.getProperty("taps").orEmpty().split(',').map(String::trim).filter(String::isNotEmpty).forEach { label ->
                rule.onAllNodes((hasText(label) or hasContentDescription(label)) and hasClickAction()).onFirst().performClick()
                // Lets a screen's loads (the blog's posts, its pictures) finish before it is printed.
                repeat(20) { rule.waitForIdle(); Thread.sleep(100) }
                printScreen("after tapping $label")
            }
        } finally {
            blog.stop()
        }
    }

    private fun printScreen(heading: String) {
        rule.waitForIdle()
        println("== $heading")
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { print(it, "") }
    }

    private fun print(node: SemanticsNode, indent: String) {
        val config = node.config
        val words = (config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            config.getOrNull(SemanticsProperties.EditableText)?.text.let(::listOfNotNull) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).joinToString(" · ")
        val control = SemanticsActions.OnClick in config
        val enabled = SemanticsProperties.Disabled !in config
        if (control) println("$indent[${words.ifEmpty { "(blank button)" }}]${if (enabled) "" else " (disabled)"}")
        else if (words.isNotEmpty()) println("$indent$words")
        node.children.forEach { print(it, if (control || words.isNotEmpty()) "$indent  " else indent) }
    }
}
