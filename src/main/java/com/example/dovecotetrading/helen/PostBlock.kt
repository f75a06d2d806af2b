package com.example.dovecotetrading.helen

/** One piece of a post, in the order it was written: a picture or a run of words. */
sealed interface PostBlock {
    /** A picture, kept as its address and fetched separately. */
    data class Picture(val url: String) : PostBlock

    /** A block of [text] of one [kind], with its bold, italic and link [styles]. */
    data class Words(val text: String, val kind: Kind, val styles: List<TextStyleRange>) : PostBlock

    enum class Kind { Heading, Paragraph, Quote, Bullet, Numbered }
}
