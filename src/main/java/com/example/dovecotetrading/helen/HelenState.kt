package com.example.dovecotetrading.helen

/** What the screen is showing. Mutually exclusive by construction. */
sealed interface HelenState {
    /** Fetching. */
    data object Loading : HelenState

    /** A post arrived. */
    class Ready(val post: HelenPost) : HelenState

    /** The page has no posts yet. */
    data object NoPosts : HelenState

    /** The post couldn't be fetched. */
    data object Failed : HelenState
}
