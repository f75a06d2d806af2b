/*
 * Draws the app's home screen on a navy background: a logo, an optional greeting and a shop status
 * badge sit at the top, with a stack of capsule buttons below them. Every button only calls the
 * navigate callback with a Screen value, so this composable never changes state itself. What it
 * shows depends on the AppStore profile, which it reads on each recomposition. Whether the profile
 * is empty decides the first button, and whether the first name is empty decides the greeting.
 */
package com.example.dovecotetrading

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Article
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.ViewInAr
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.example.dovecotetrading.data.AppStore
import com.example.dovecotetrading.location.ShopStatusBadge
import com.example.dovecotetrading.ui.OutlineCapsuleButton
import com.example.dovecotetrading.ui.WhiteCapsuleButton
import com.example.dovecotetrading.ui.theme.BrandNavy

@Composable
fun HomeScreen(store: AppStore, navigate: (Screen) -> Unit) {
    // Only the profile's emptiness decides this flag, while the greeting checks firstName on its
    // own. A non-empty profile with a blank first name therefore shows the Instagram button but no
    // greeting.
    val signedUp = !store.profile.isEmpty

    // The background is applied before the inset padding, so the navy fills the area behind the
    // status and navigation bars while the content stays clear of them.
    Box(
        Modifier
            .fillMaxSize()
            .background(BrandNavy)
            .windowInsetsPadding(WindowInsets.systemBars)
    ) {
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Blank buttons in the top corners.
                IconButton(onClick = { navigate(Screen.Internal) }) {}
                // This corner button and the "Create my account" button lead to the same Account
                // screen.
                IconButton(onClick = { navigate(Screen.Account) }) {}
            }

            // With weight(1f), this block takes all the height the top row and button stack leave
            // over, which keeps the buttons at the bottom.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {/*Logo*/
            // With weight(1f, fill = false), the logo can shrink when height is short, so the
            // greeting and badge below it are never pushed off screen. It is also never stretched
            // taller than it needs to be.
            Image(
                painter = painterResource(R.drawable.dovecote_logo),
                contentDescription = "Maple Row Emporium",
                modifier = Modifier
                    .weight(1f, fill = false)
                    .widthIn(max = 420.dp)
                    .padding(horizontal = 24.dp),
                contentScale = ContentScale.Fit,
            )

                Spacer(Modifier.height(24.dp))/*Welcome*/
            if (store.profile.firstName.isNotEmpty()) {
                Text(
                    "Welcome back, ${store.profile.firstName}",
                    color = Color.White,
                    style = MaterialTheme.typography.titleLarge
                )
                Spacer(Modifier.height(14.dp))
            }

            ShopStatusBadge()
            
            Spacer(Modifier.height(24.dp))
        }

        // The font scale is floored at 1, so button widths grow with larger text settings but
        // never drop below their base width. For example, a scale of 1.3 gives a minimum width of
        // 190 × 1.3 = 247dp.
        val fontScale = LocalDensity.current.fontScale.coerceAtLeast(1f)
        val buttonMinWidth = 190.dp * fontScale
        // The order of these modifiers matters. The 70dp side padding shrinks the space first, and
        // then the button takes half of what is left, but no less than the minimum. On a 400dp
        // screen, 260dp remains after padding, and half of that is 130dp, so the button is raised
        // to the 190dp minimum. On an 800dp screen, half of 660dp is 330dp.
        val buttonModifier = Modifier
            .padding(horizontal = 70.dp)
            .widthIn(min = buttonMinWidth)
            .fillMaxWidth(.5f)

        // Signed-up users see an Instagram link here, and everyone else gets an account-creation
        // prompt in the same slot.
        if (signedUp) {
            OutlineCapsuleButton(
                text = "Instagram",
                onClick = { navigate(Screen.Instagram) },
                modifier = buttonModifier,
                icon = Icons.Filled.PhotoCamera
            )
        } else {
            WhiteCapsuleButton(
                text = "Create my account",
                onClick = { navigate(Screen.Account) },
                modifier = buttonModifier,
                icon = Icons.Filled.AccountCircle
                )
            }

            Spacer(Modifier.height(12.dp))
            OutlineCapsuleButton(
                text = "Hear from Clara",
                onClick = { navigate(Screen.Helen) },
                modifier = buttonModifier,
                icon = Icons.AutoMirrored.Filled.Article
            )
            Spacer(Modifier.height(12.dp))
            OutlineCapsuleButton(
                text = "3D Shop Tour",
                onClick = { navigate(Screen.ShopTour) },
                modifier = buttonModifier,
                icon = Icons.Filled.ViewInAr
            )
            Spacer(Modifier.height(12.dp))
            OutlineCapsuleButton(
                text = "Spin & Win",
                onClick = { navigate(Screen.SpinWin) },
                modifier = buttonModifier,
                icon = Icons.Filled.CardGiftcard
            )
            Spacer(Modifier.height(12.dp))
            OutlineCapsuleButton(
                text = "Shop Location",
                onClick = { navigate(Screen.ShopLocation) },
                modifier = buttonModifier,
                icon = Icons.Filled.Map
            )

            // This bottom gap keeps the last button off the lower screen edge.
            Spacer(Modifier.height(24.dp))
        }
    }
}
