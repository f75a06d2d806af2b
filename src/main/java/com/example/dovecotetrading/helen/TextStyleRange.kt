package com.example.dovecotetrading.helen

/** Bold, italic or a [link] over the String indexes [start] (inclusive) to [end] (exclusive). */
data class TextStyleRange(
    val start: Int,
    val end: Int,
    val bold: Boolean,
    val italic: Boolean,
    val link: String? = null,
)
