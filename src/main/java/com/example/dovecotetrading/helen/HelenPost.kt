package com.example.dovecotetrading.helen

/**
 * One blog post, as the screen shows it.
 *
 * The words and the pictures travel as a list in the order they were written,
 * so the screen lays them out in that order. A picture is kept as its address
 * and fetched separately.
 */
class HelenPost(
    val title: String,
    val date: String,
    val url: String,
    val blocks: List<PostBlock>,
)
