/*
 * Displays the newest blog post and lets the reader retry when loading fails or nothing is
 * returned. HelenScreen keeps a load state and an attempt counter; the effect keyed on the counter
 * fetches the post through HelenBlog and turns the result into Loading, Ready, NoPosts or Failed.
 * A Ready post goes to Post, which walks its blocks in order, numbering runs of Numbered items,
 * and hands each block to PostPicture or PostWords. PostWords converts inline style ranges into an
 * AnnotatedString with toAnnotatedString before choosing a text style per block kind.
 */
package com.example.dovecotetrading.helen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.example.dovecotetrading.news.LoadingIndicator
import com.example.dovecotetrading.openExternal
import com.example.dovecotetrading.ui.DovecoteScreen
import com.example.dovecotetrading.ui.LoadFailedMessage
import com.example.dovecotetrading.ui.OutlineCapsuleButton
import java.util.concurrent.CancellationException

/**
 * Shows the latest blog post inside the app. If the post can't be loaded,
 * or there are no posts yet, a message with a retry action is shown instead.
 */
@Composable
fun HelenScreen(
    onBack: () -> Unit,
) {
    // Holds the screen state across recompositions; only the effect below and its outcome write
    // it.
    var state by remember { mutableStateOf<HelenState>(HelenState.Loading) }
    // Key for the load effect: each increment cancels any running load and starts a fresh one.
    var attempt by remember { mutableIntStateOf(0) }

    LaunchedEffect(attempt) {
        // Reset first so a retry shows the spinner again rather than the previous message.
        state = HelenState.Loading
        state = try {
            val post = HelenBlog.latestPost()
            // A null result from latestPost is an empty blog, not an error, so it gets its own
            // state.
            if (post != null) HelenState.Ready(post) else HelenState.NoPosts
        } catch (e: CancellationException) {
            // Cancellation happens when the screen leaves composition or attempt changes;
            // rethrowing it keeps a cancelled load from being shown as Failed.
            throw e
        } catch (e: Exception) {
            // Any other exception, such as a network error, becomes the generic failure message.
            HelenState.Failed
        }
    }

    DovecoteScreen(title = "Hear from Marion", onBack = onBack) { pad ->
        Column(modifier = Modifier.fillMaxSize().padding(pad)) {
            // Binding to s lets the Ready branch smart-cast and read its post.
            when (val s = state) {
                HelenState.Loading -> LoadingIndicator("Loading Marion's latest post…")
                HelenState.Failed -> LoadFailedMessage(
                    title = "Can't load Marion's latest post",
                    subtitle = "Check your internet connection and try again.",
                    onRetry = { attempt++ },
                )
                // An empty result also offers retry, which reruns the same load by bumping
                // attempt.
                HelenState.NoPosts -> LoadFailedMessage(
                    title = "No posts yet",
                    subtitle = "Please check back soon.",
                    onRetry = { attempt++ },
                )
                is HelenState.Ready -> Post(s.post)
            }
        }
    }
}

// ---------------------------------------------------------------------------
// The post, rendered natively from structured blocks
// ---------------------------------------------------------------------------

@Composable
private fun Post(post: HelenPost) {
    // Read during composition because the click lambda below cannot read a composition local.
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            text = post.title,
            color = Color.White,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold,
        )
        // An empty date string is skipped entirely rather than leaving a blank line.
        if (post.date.isNotEmpty()) {
            Text(
                text = post.date,
                color = Color.White.copy(alpha = 0.7f),
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // Walk the flat block list, numbering consecutive Numbered blocks;
        // any other block restarts the count at 1.
        var runNumber = 0
        for (block in post.blocks) {
            // Blocks Numbered, Numbered, Paragraph, Numbered give 1, 2, 0, 1; pictures and bullets
            // also reset the run, and 0 is never displayed.
            val number: Int =
                if (block is PostBlock.Words && block.kind == PostBlock.Kind.Numbered) {
                    runNumber++
                    runNumber
                } else {
                    runNumber = 0
                    0
                }
            when (block) {
                is PostBlock.Picture -> PostPicture(block.url)
                is PostBlock.Words -> PostWords(block, number)
            }
        }

        // Opens the post's own url outside the app using the context captured above.
        OutlineCapsuleButton(
            text = "View on our website",
            onClick = { context.openExternal(post.url) },
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 8.dp, bottom = 16.dp),
        )
    }
}

/** A downloaded inline picture; renders nothing until it loads, or if it fails. */
@Composable
private fun PostPicture(url: String) {
    // Keyed on url so a different url restarts the load; the value stays null until picture
    // returns, and stays null if it returns null.
    val bitmap by produceState<ImageBitmap?>(initialValue = null, url) {
        value = HelenBlog.picture(url)?.asImageBitmap()
    }
    // Nothing is laid out while the bitmap is null, so the gap closes rather than reserving space.
    bitmap?.let {
        Image(
            bitmap = it,
            contentDescription = null,
            contentScale = ContentScale.FillWidth,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp)),
        )
    }
}

@Composable
private fun PostWords(block: PostBlock.Words, number: Int) {
    val content = block.toAnnotatedString()
    // A whole TextStyle, shared by paragraphs, quotes and list rows.
    val bodyStyle = MaterialTheme.typography.bodyLarge
    when (block.kind) {
        PostBlock.Kind.Heading ->
            Text(text = content, color = Color.White, style = MaterialTheme.typography.titleMedium)
        PostBlock.Kind.Paragraph ->
            Text(text = content, color = Color.White, style = bodyStyle)
        PostBlock.Kind.Quote ->
            Text(
                text = content,
                color = Color.White.copy(alpha = 0.85f),
                style = bodyStyle,
                fontStyle = FontStyle.Italic,
                modifier = Modifier.padding(start = 16.dp),
            )
        PostBlock.Kind.Bullet, PostBlock.Kind.Numbered ->
            // Marker beside the text, so wrapped lines hang under the text
            // rather than under the marker.
            Row {
                // For number 3 the marker is "3.  "; bullets ignore number.
                val marker = if (block.kind == PostBlock.Kind.Bullet) "•  " else "$number.  "
                Text(text = marker, color = Color.White, style = bodyStyle)
                // Placed as a separate Text so wrapped lines align under the text instead of under
                // the marker.
                Text(text = content, color = Color.White, style = bodyStyle)
            }
    }
}

/** Inline styling (bold / italic / links) as AnnotatedString SpanStyles;
 *  links are clickable LinkAnnotations with an underline. */
private fun PostBlock.Words.toAnnotatedString(): AnnotatedString = buildAnnotatedString {
    // Text is appended first so every style range indexes into it, start inclusive and end
    // exclusive.
    append(text)
    for (s in styles) {
        // Bold and italic are separate spans, so a range with both flags gets both styles.
        if (s.bold) addStyle(SpanStyle(fontWeight = FontWeight.Bold), s.start, s.end)
        if (s.italic) addStyle(SpanStyle(fontStyle = FontStyle.Italic), s.start, s.end)
        // A link adds an underlined, clickable URL annotation over the same range as any bold or
        // italic.
        s.link?.let {
            addLink(
                LinkAnnotation.Url(
                    url = it,
                    styles = TextLinkStyles(style = SpanStyle(textDecoration = TextDecoration.Underline)),
                ),
                s.start,
                s.end,
            )
        }
    }
}
