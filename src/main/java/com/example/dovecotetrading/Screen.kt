/*
 * Lists every place the app can show as a sealed set, so a `when` over Screen must handle each
 * one; only WebPage carries data, the news item it displays.
 */
package com.example.dovecotetrading

import com.example.dovecotetrading.news.NewsItem

/** Top-level destinations of the app. */
sealed interface Screen {
    data object Home : Screen
    data object Helen : Screen
    data object NewsList : Screen
    /** A page for a single news item. */
    data class WebPage(val item: NewsItem) : Screen
    data object Account : Screen
    data object ShopTour : Screen
    data object ShopLocation : Screen
    data object Instagram : Screen
    data object Internal : Screen
    data object SpinWin : Screen
}
