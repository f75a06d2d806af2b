/*
 * Reads a JSON feed to find the newest post, then downloads that post's page and pulls out an
 * embedded JSON value whose content holds a list of typed blocks and an entity map. Each of those
 * blocks becomes either a picture or a run of words with style and link spans. latestPost drives
 * the flow on the IO dispatcher. fullPost and parseBlocks handle the page, and feedExtract builds
 * a fallback from the feed's picture and summary. Every network read goes through download. Range
 * offsets arrive in code points and are turned into String indexes by characterRange, so that
 * surrogate pairs don't shift them.
 */
package com.example.dovecotetrading.helen

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Fetches the latest blog post from the public feed, and its full body.
 *
 * The JSON feed only carries a short HTML summary of each post, not the whole
 * post. The full post is found in a blob of site data on the post's own page.
 *
 * Both are read defensively: a missing image is skipped, a missing date is
 * left empty, and a block type that isn't recognised is shown as a paragraph.
 */
object HelenBlog {

    /** The page the feed belongs to; the system property dovecote.blog.page points it elsewhere. */
    val PAGE: String get() = System.getProperty("dovecote.blog.page", "https://shopfront.example/blog")

    private val FEED get() = "$PAGE/f.json"

    /** The newest post, or null when the page has no posts. Throws on a network fault. */
    suspend fun latestPost(): HelenPost? = withContext(Dispatchers.IO) {
        // A malformed feed throws a JSONException out of latestPost, and a non-200 response throws
        // an IOException; neither is caught here.
        val feed = JSONObject(download(FEED).decodeToString())
        // Take the most recently modified item.
        val newest = feed.optJSONArray("items")?.objects()
            ?.maxByOrNull { it.optString("date_modified") }
            ?: return@withContext null

        // getString throws when the newest item has no url, so that case fails the whole call
        // rather than returning null.
        val url = newest.getString("url")
        HelenPost(
            title = newest.optString("title"),
            date = displayDate(newest.optString("date_modified")),
            url = url,
            // The feed only summarises the post, so pull the full text from the
            // page itself and fall back to the summary if that can't be read.
            blocks = fullPost(url) ?: feedExtract(newest),
        )
    }

    /**
     * A picture, or null if it can't be fetched.
     *
     * An img1.wsimg.com address without a size is asked for at 1080 pixels wide.
     */
    suspend fun picture(url: String): Bitmap? = withContext(Dispatchers.IO) {
        try {
            // The check for "/:/" stops an address that already carries a size from being given a
            // second one.
            val wanted = if ("img1.wsimg.com" in url && "/:/" !in url) "$url/:/rs=w:1080" else url
            val bytes = download(wanted)
            // decodeByteArray returns null for bytes that aren't an image, which reaches the
            // caller the same as a failed fetch; only IOException is caught.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (_: IOException) {
            null
        }
    }

    /**
     * Null comes back when the marker is absent, when anything throws, or when parsing yields no
     * blocks; in each case latestPost falls back to the feed summary.
     */
    private fun fullPost(url: String): List<PostBlock>? = try {
        val html = download(url).decodeToString()
        val marker = "_BLOG_DATA="
        val start = html.indexOf(marker)
        if (start < 0) {
            null
        } else {
            // The data runs straight into the rest of a page, so parse the one
            // value and let it tell us where it ends.
            val tokener = JSONTokener(html.substring(start + marker.length))
            // nextValue reads one JSON value and stops, leaving the trailing page unread; the cast
            // throws if that value isn't an object, and the catch turns that into null.
            val content = (tokener.nextValue() as JSONObject)
                .getJSONObject("post").getString("fullContent")
            // fullContent is itself a JSON document stored as a string, so it is parsed a second
            // time.
            parseBlocks(JSONObject(content)).ifEmpty { null }
        }
    } catch (_: Exception) {
        // The post is still readable from the feed's summary.
        null
    }

    private fun feedExtract(item: JSONObject): List<PostBlock> {
        val out = mutableListOf<PostBlock>()
        // Only the first img tag's src is used, and the picture goes before the summary text.
        Regex("""<img[^>]+src="([^"]+)"""").find(item.optString("html_content"))?.let {
            out.add(PostBlock.Picture(absolute(it.groupValues[1])))
        }
        // A blank summary adds nothing, so the result can be an empty list.
        item.optString("summary").trim().takeIf(String::isNotEmpty)?.let {
            out.add(PostBlock.Words(it, PostBlock.Kind.Paragraph, emptyList()))
        }
        return out
    }

    private fun parseBlocks(content: JSONObject): List<PostBlock> {
        // A missing entityMap becomes an empty object, so every entity lookup just returns null.
        val entities = content.optJSONObject("entityMap") ?: JSONObject()
        // getJSONArray throws when blocks is absent, and fullPost catches that.
        val blocks = content.getJSONArray("blocks")

        /** The entity a range points at, or null if there isn't one to find. */
        fun entity(range: JSONObject) = entities.optJSONObject(range.optInt("key").toString())

        // Entity keys are looked up as decimal strings taken from optInt, so a range with no key
        // resolves to entity 0.
        return blocks.objects().mapNotNull { block ->
            val type = block.optString("type")
            val ranges = block.optJSONArray("entityRanges")?.objects().orEmpty()

            if (type == "atomic") {
                // A picture: the first entity the block points at, if it's an image.
                val entity = ranges.firstNotNullOfOrNull { entity(it) } ?: return@mapNotNull null
                // A block that points at a non-image entity, or at none, is dropped entirely.
                if (entity.optString("type") != "IMAGE") return@mapNotNull null
                entity.optJSONObject("data")?.optString("src")
                    ?.takeIf(String::isNotEmpty)?.let { PostBlock.Picture(absolute(it)) }
            } else {
                val text = block.optString("text")
                // Whitespace-only blocks are dropped, because mapNotNull skips null results.
                if (text.isBlank()) return@mapNotNull null

                // Every inline style becomes a span; a style other than BOLD or ITALIC gives a
                // span with both flags false.
                var spans = block.optJSONArray("inlineStyleRanges")?.objects().orEmpty()
                    .map { item ->
                        val style = item.optString("style")
                        range(item, text) { start, end ->
                            TextStyleRange(start, end, style == "BOLD", style == "ITALIC")
                        }
                    }

                // Link spans are appended after the style spans, so overlapping ranges stay
                // separate entries rather than being merged.
                spans = spans + ranges.mapNotNull { item ->
                    val link = entity(item)
                        ?.takeIf { it.optString("type") == "LINK" }?.optJSONObject("data")
                    // url is preferred, and href is used only when url is missing or empty.
                    val href = link?.optString("url").orEmpty().ifEmpty { link?.optString("href").orEmpty() }
                    href.takeIf(String::isNotEmpty)?.let {
                        range(item, text) { start, end -> TextStyleRange(start, end, false, false, absolute(it)) }
                    }
                }

                val kind = when {
                    // Any type starting with "header" counts as a heading, whatever its level.
                    type.startsWith("header") -> PostBlock.Kind.Heading
                    type == "unordered-list-item" -> PostBlock.Kind.Bullet
                    type == "ordered-list-item" -> PostBlock.Kind.Numbered
                    type == "blockquote" -> PostBlock.Kind.Quote
                    else -> PostBlock.Kind.Paragraph
                }

                PostBlock.Words(text, kind, spans)
            }
        }
    }

    /** Builds a style range from the offset and length in json, measured against text. */
    private fun range(json: JSONObject, text: String, make: (Int, Int) -> TextStyleRange): TextStyleRange {
        // offset and length default to 0 when absent, which gives an empty range at the start of
        // the text.
        val (start, end) = characterRange(text, json.optInt("offset"), json.optInt("length"))
        return make(start, end)
    }

    /**
     * Where a range of characters lies in the text.
     *
     * The offset and length are counted in code points and are turned into
     * indexes into the String. Values that don't fit the text are clamped to it
     * rather than thrown.
     */
    internal fun characterRange(text: String, offset: Int, length: Int): Pair<Int, Int> {
        val total = text.codePointCount(0, text.length)
        val start = offset.coerceIn(0, total)
        val end = (start + length).coerceIn(start, total)
        // For "a😀b" (four chars, three code points), offset 1 with length 1 covers code point 1
        // only and maps to String indexes 1 and 3; an offset of 10 clamps start to 3, and a
        // negative length clamps end to start.
        return text.offsetByCodePoints(0, start) to text.offsetByCodePoints(0, end)
    }

    private fun absolute(url: String): String = when {
        // Protocol-relative addresses get https, and site-relative ones get the shop's host;
        // anything else, including a path without a leading slash, passes through unchanged.
        url.startsWith("//") -> "https:$url"
        url.startsWith("/") -> "https://shopfront.example$url"
        else -> url
    }

    /** "2026-07-01" becomes "1 July 2026". */
    private fun displayDate(iso: String): String {
        val date = try {
            // Only the first ten characters are parsed, so any time part is dropped.
            SimpleDateFormat("yyyy-MM-dd", Locale.UK).parse(iso.take(10))
        } catch (_: ParseException) {
            // An unparseable or empty date leaves the date blank rather than failing the post.
            null
        } ?: return ""
        return SimpleDateFormat("d MMMM yyyy", Locale.UK).format(date)
    }

    /**
     * Entries that aren't objects are skipped rather than thrown on.
     */
    private fun JSONArray.objects() = (0 until length()).mapNotNull { optJSONObject(it) }

    /** Fetch the bytes at url, throwing IOException on any response other than 200. */
    private fun download(url: String): ByteArray {
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            // The timeouts are in milliseconds; hitting one throws an IOException subclass, which
            // picture catches and latestPost passes on.
            connectTimeout = 15_000
            readTimeout = 20_000
            useCaches = false
        }
        try {
            // Reading responseCode sends the request; any code other than 200, including other 2xx
            // codes, throws.
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                return connection.inputStream.use { it.readBytes() }
            }
            throw IOException("HTTP ${connection.responseCode}")
        } finally {
            // disconnect runs on success and on failure alike, after the body has been fully read.
            connection.disconnect()
        }
    }
}
