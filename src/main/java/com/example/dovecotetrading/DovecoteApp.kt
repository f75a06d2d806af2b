/*
 * Root composable that keeps the app's screen history as an observable list and renders only the
 * top entry. Screens get push or pop lambdas to move forward and back, and they reach goHome
 * through a composition local. Each change to the list recomposes and shows the new top screen.
 * The system back button pops while any screen sits above home.
 */
package com.example.dovecotetrading

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import com.example.dovecotetrading.account.AccountScreen
import com.example.dovecotetrading.data.AppStore
import com.example.dovecotetrading.game.SpinWinScreen
import com.example.dovecotetrading.helen.HelenScreen
import com.example.dovecotetrading.internal.InternalGateScreen
import com.example.dovecotetrading.location.ShopLocationScreen
import com.example.dovecotetrading.news.InstagramScreen
import com.example.dovecotetrading.news.NewsListScreen
import com.example.dovecotetrading.news.WebPageScreen
import com.example.dovecotetrading.tour.ShopTourScreen
import com.example.dovecotetrading.ui.HomeNavigation
import com.example.dovecotetrading.ui.LocalHomeNavigation

@Composable
fun DovecoteApp(store: AppStore) {
    // Hand-rolled navigation stack; the home screen always stays at the bottom.
    val stack = remember { mutableStateListOf<Screen>(Screen.Home) }
    // Pushing the same screen twice stacks two entries, because nothing filters duplicates.
    val push: (Screen) -> Unit = { stack.add(it) }
    // Never removes the last entry, so the stack is never empty and stack.last() below cannot
    // throw.
    val pop: () -> Unit = { if (stack.size > 1) stack.removeAt(stack.lastIndex) }
    // Jump back to the home screen in one go.
    val goHome: () -> Unit = { while (stack.size > 1) stack.removeAt(stack.lastIndex) }

    // Disabled when only home is on the stack, so back there falls through to the activity's
    // default handling.
    BackHandler(enabled = stack.size > 1) { pop() }

    val current = stack.last()
    // Keyed on the stack depth and the current screen, so a screen reached again
    // after a back step starts with fresh in-screen state.
    key(stack.size, current) {
        // Lets screens jump straight home; set when more than one screen sits above home.
        val homeNavigation = HomeNavigation(
            goHome = goHome,
            hasPreviousPage = stack.size > 2,
        )
        CompositionLocalProvider(LocalHomeNavigation provides homeNavigation) { when (current) {
            Screen.Home -> HomeScreen(store = store, navigate = push)
            Screen.Account -> AccountScreen(store = store, onBack = pop)
            Screen.Instagram -> InstagramScreen(onBack = pop, onMoreNews = { push(Screen.NewsList) })
            Screen.Helen -> HelenScreen(onBack = pop)
            // Each opened post pushes its own WebPage entry carrying that item, so back returns to
            // the list.
            Screen.NewsList -> NewsListScreen(onBack = pop, onOpen = { push(Screen.WebPage(it)) })
            is Screen.WebPage -> WebPageScreen(item = current.item, onBack = pop)
            Screen.ShopLocation -> ShopLocationScreen(onBack = pop)
            Screen.SpinWin -> SpinWinScreen(store = store, onBack = pop)
            Screen.ShopTour -> ShopTourScreen(onBack = pop)
            Screen.Internal -> InternalGateScreen(store = store, onBack = pop)
        } }
    }
}
