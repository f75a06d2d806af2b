/*
 * Shows a prize wheel that the user spins for a shop discount, then shows, copies or emails the
 * code won. A click picks the prize first through DiscountPrize, then animates the wheel so that
 * the matching slice stops under the fixed pointer, playing ratchet clicks on the way. The
 * AppStore holds the shared state: lastSpin decides whether the next spin counts or is only for
 * fun, and wonCode and expires drive the result card and the wait notice. On entry,
 * clearExpiredCode trims or drops the stored code before the user sees it.
 */
package com.example.dovecotetrading.game

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.SystemClock
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.dovecotetrading.R
import com.example.dovecotetrading.data.AppStore
import com.example.dovecotetrading.ui.DovecoteScreen
import com.example.dovecotetrading.ui.WhiteCapsuleButton
import com.example.dovecotetrading.ui.theme.BrandGold
import com.example.dovecotetrading.ui.theme.BrandNavy
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fixed to Locale.UK, so day and month names stay English whatever the device language; the
 * default time zone still applies.
 */
private val dayFormat = SimpleDateFormat("EEEE d MMMM", Locale.UK)
private val timeFormat = SimpleDateFormat("HH:mm", Locale.UK)
private val validFormat = SimpleDateFormat("d MMMM yyyy", Locale.UK)

@Composable
fun SpinWinScreen(store: AppStore, onBack: () -> Unit) {
    val context = LocalContext.current
    val haptics = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    // Degrees of clockwise wheel turn. The value is never reset and only grows, because each spin
    // starts from wherever the last one stopped.
    val rotation = remember { Animatable(0f) }
    val isSpinningState = remember { mutableStateOf(false) }
    val isSpinning by isSpinningState
    val copiedState = remember { mutableStateOf(false) }
    var copied by copiedState
    // Null means there is no for-fun result to show; the value is set only when an unsaved spin
    // finishes.
    val funPercentState = remember { mutableStateOf<Int?>(null) }
    val funPercent by funPercentState
    // Set by the email coroutine once it knows whether a mail app opened.
    val noEmailAppState = remember { mutableStateOf(false) }
    val noEmailApp by noEmailAppState

    // The ratchet sound is released when the screen leaves.
    val ratchet = remember { RatchetSound(context) }
    // Keyed on Unit, so the sound is made once per visit and released when the screen leaves
    // composition.
    DisposableEffect(Unit) { onDispose { ratchet.release() } }

    // Cap the code's expiry at 7 days after the spin and drop it once expired.
    LaunchedEffect(Unit) { clearExpiredCode(store) }

    // Read again on every recomposition rather than remembered, so a spin saved to the store moves
    // the next prize time. The value is in epoch milliseconds, and null means no wait applies.
    val nextSpin = DiscountPrize.nextPrizeSpin(store.lastSpin)
    val mustWait = nextSpin != null && System.currentTimeMillis() < nextSpin
    // Every slice gets an equal share of the circle; with 10 entries each slice is 36°.
    val sliceAngle = 360f / DiscountPrize.wheel.size

    DovecoteScreen(title = "Spin & Win", onBack = onBack) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Spin the wheel for a discount in the Dovecote Trading Shop",
                modifier = Modifier.padding(horizontal = 16.dp),
                color = Color.White.copy(alpha = 0.85f),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Reading rotation.value here makes the screen recompose on every animation frame,
            // which keeps the wheel in step.
            Wheel(rotation = rotation.value, modifier = Modifier.padding(horizontal = 24.dp).widthIn(max = 380.dp).fillMaxWidth())
            // The prize is drawn before the wheel moves. A random slice showing that percent is
            // chosen, since values may repeat on the wheel. Jitter of 0.2 to 0.8 of a slice keeps
            // the pointer off the dividers. The target rounds the current rotation down to a whole
            // turn, adds six turns, then adds 360 − stopAt so that angle reaches the top. Example:
            // 45° slices, slice 2, jitter 0.5, rotation 0 gives stopAt 112.5 and target 2407.5.
            // Then 2407.5 mod 360 = 247.5, which brings 112.5 round to 360. Each spin turns 1800°
            // to 2520°.
            WhiteCapsuleButton(
                text = when {
                    isSpinning -> "Spinning…"
                    mustWait -> "Spin for fun"
                    else -> "SPIN"
                },
                onClick = SpinAction(mustWait, sliceAngle, rotation, scope, isSpinningState, copiedState, funPercentState, haptics, store, ratchet),
                modifier = Modifier.width(180.dp),
                enabled = !isSpinning,
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 12.dp),
            )

            // Hidden while the wheel turns; the next click clears it to null.
            funPercent?.let { percent ->
                if (!isSpinning) {
                    Text(
                        text = "You landed on $percent% – just for fun! Your first spin's prize is kept.",
                        modifier = Modifier.padding(horizontal = 16.dp),
                        color = Color.White,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }

            // An empty wonCode means no prize is held, so the card stays hidden until a saved spin
            // sets one.
            AnimatedVisibility(visible = store.wonCode.isNotEmpty() && !isSpinning, enter = scaleIn() + fadeIn()) {
                ResultCard(
                    store = store,
                    copied = copied,
                    noEmailApp = noEmailApp,
                    onCopy = {
                        copyToClipboard(context, store.wonCode)
                        copied = true
                    },
                    onEmail = EmailAction(store, scope, context, noEmailAppState),
                )
            }

            // The null check is needed for the smart cast in Date(nextSpin), since mustWait is a
            // separate Boolean the compiler cannot see through.
            if (mustWait && !isSpinning && nextSpin != null) {
                Text(
                    text = "Your next prize spin is on ${dayFormat.format(Date(nextSpin))} at ${timeFormat.format(Date(nextSpin))}. Until then, spins are just for fun.",
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = Color.White.copy(alpha = 0.7f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/** The spin: draws the prize, turns the wheel to a slice that shows it, then saves the spin. */
internal fun spinWheel(
    mustWait: Boolean,
    sliceAngle: Float,
    rotation: Animatable<Float, AnimationVector1D>,
    scope: CoroutineScope,
    isSpinning: MutableState<Boolean>,
    copied: MutableState<Boolean>,
    funPercent: MutableState<Int?>,
    haptics: HapticFeedback,
    store: AppStore,
    ratchetSound: RatchetSound?,
) {
    if (isSpinning.value) return
    val percent = DiscountPrize.draw()
    val slice = DiscountPrize.wheel.indices.filter { DiscountPrize.wheel[it] == percent }.random()
    val jitter = Math.random().toFloat() * 0.6f + 0.2f
    val stopAt = slice * sliceAngle + jitter * sliceAngle
    val current = rotation.value % 360f
    val target = rotation.value - current + 2160f + (360f - stopAt)
    isSpinning.value = true
    copied.value = false
    funPercent.value = null
    scope.launch {
        // A slow ease-out ends the spin, with ratchet clicks played along the way.
        val ratchetTimer = RatchetTimer(sliceAngle)
        // animateTo suspends until the 4.5 s tween ends. Its easing is fast early
        // and very slow late, and block runs each frame with the current angle and
        // uptime so RatchetTimer can decide when to click.
        rotation.animateTo(
            targetValue = target,
            animationSpec = tween(durationMillis = 4500, easing = CubicBezierEasing(0.12f, 0.75f, 0.20f, 1f)),
            block = {
                if (ratchetTimer.clicksAt(value, SystemClock.uptimeMillis())) ratchetSound?.play()
            },
        )
        // Reached only if the animation finished. Leaving the screen cancels the
        // scope first, so an interrupted spin is never saved.
        isSpinning.value = false
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        // mustWait was taken when the spin was clicked, so a wait that ends mid-spin
        // still leaves that spin unsaved and the earlier prize untouched.
        if (mustWait) {
            funPercent.value = percent
        } else {
            val now = System.currentTimeMillis()
            // Stores the spin time, prize, a new code and an expiry 7 days on.
            // That is the same limit clearExpiredCode enforces.
            store.saveSpin(now, percent, DiscountPrize.makeCode(percent),
                DiscountPrize.addDays(now, DiscountPrize.VALID_FOR_DAYS))
        }
    }
}

/** Builds the win email and opens the user's mail app with it. */
internal fun emailWin(store: AppStore, scope: CoroutineScope, context: Context, noEmailApp: MutableState<Boolean>) {
    // Built from the store at click time, so the draft matches the card currently on screen.
    val draft = WinEmail.create(
        profile = store.profile,
        percent = store.wonPercent,
        code = store.wonCode,
        wonAt = store.lastSpin,
        expires = store.expires,
    )
    // Runs in the screen's scope, so leaving the screen before the image is ready stops the email
    // from opening.
    scope.launch {
        // Prepare the picture off the main thread.
        val image = withContext(Dispatchers.IO) { WinEmailPicture.image(context, store) }
        // openEmail reports whether any mail app took the draft.
        val opened = context.openEmail(draft, image)
        // A later successful attempt resets the flag, which hides the no-email message again.
        noEmailApp.value = !opened
    }
}

/**
 * Holds no state of its own: it reads the prize from the store, and the copied and no-email flags
 * come from SpinWinScreen.
 */
@Composable
private fun ResultCard(
    store: AppStore,
    copied: Boolean,
    noEmailApp: Boolean,
    onCopy: () -> Unit,
    onEmail: () -> Unit,
) {
    Column(
        modifier = Modifier
            .padding(horizontal = 20.dp)
            .fillMaxWidth()
            .background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(16.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = "🎉 You won ${store.wonPercent}% off!", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        Text(text = "Your discount code", color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.bodyMedium)
        SelectionContainer {
            Text(
                text = store.wonCode,
                modifier = Modifier.background(Color.White.copy(alpha = 0.12f), RoundedCornerShape(10.dp)).padding(horizontal = 16.dp, vertical = 8.dp),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
                style = MaterialTheme.typography.headlineMedium,
            )
        }
        // The icon and label switch to a tick after copying and switch back only when a new spin
        // starts.
        TextButton(onClick = onCopy) {
            Icon(
                imageVector = if (copied) Icons.Filled.Check else Icons.Filled.ContentCopy,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color.White,
            )
            Text(text = if (copied) "  Copied" else "  Copy code", color = Color.White, fontWeight = FontWeight.SemiBold)
        }
        WhiteCapsuleButton(text = "Email my win", onClick = onEmail, icon = Icons.Filled.Email)
        if (noEmailApp) {
            Text(
                text = "There's no email app set up on this phone.",
                color = Color.White,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Text(
            text = "Show this code at the till in the Dovecote Trading Shop.",
            color = Color.White,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
        // An expiry of 0 means none is stored, so no date line is shown.
        if (store.expires > 0) {
            Text(
                text = "Valid until ${validFormat.format(Date(store.expires))}",
                color = Color.White.copy(alpha = 0.7f),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Only the inner box turns: slices and labels rotate together through graphicsLayer, while the
 * ring, logo and pointer are drawn on top without rotating.
 */
@Composable
private fun Wheel(rotation: Float, modifier: Modifier = Modifier) {
    val count = DiscountPrize.wheel.size
    val sliceAngle = 360f / count
    BoxWithConstraints(
        modifier = modifier
            .aspectRatio(1f)
            .semantics { contentDescription = "Discount wheel" },
        contentAlignment = Alignment.Center,
    ) {
        // The wheel fills the smaller side of the available space.
        val wheelSize = if (maxWidth < maxHeight) maxWidth else maxHeight
        // Used only to place the labels; the slices fill the whole canvas.
        val radius = wheelSize / 2
        val density = LocalDensity.current
        // Label text is 7% of the wheel width, converted from dp to sp; a 380 dp wheel gets about
        // 26.6 sp.
        val labelFontSize = with(density) { (wheelSize * 0.07f).toSp() }

        // A graphicsLayer rotation changes only drawing, so each animation frame does not lay the
        // wheel out again.
        Box(modifier = Modifier.size(wheelSize).graphicsLayer { rotationZ = rotation }, contentAlignment = Alignment.TopStart) {
            Canvas(Modifier.fillMaxSize()) {
                for (i in 0 until count) {
                    // drawArc measures clockwise from three o'clock, so −90 starts slice 0 at the
                    // top. Slice i then covers i·sliceAngle to (i+1)·sliceAngle clockwise from the
                    // pointer, matching stopAt in the spin handler.
                    val start = -90f + i * sliceAngle
                    // Slices alternate white and navy.
                    val fillColor = if (i % 2 == 0) Color.White else BrandNavy
                    // useCenter makes each arc a filled wedge from the centre.
                    drawArc(color = fillColor, startAngle = start, sweepAngle = sliceAngle, useCenter = true)
                    // Thin divider between segments.
                    drawArc(
                        color = Color.White,
                        startAngle = start,
                        sweepAngle = sliceAngle,
                        useCenter = true,
                        style = Stroke(width = 2.dp.toPx()),
                    )
                }
            }
            // Segment labels: each is rotated to the middle of its segment,
            // set a fixed distance in from the rim, and turns with the wheel.
            val labelMargin = radius * 0.32f
            // Each label box covers the whole wheel and is turned to the middle of its slice, so
            // top-centre in the box sits on that slice's centre line.
            for (i in 0 until count) {
                Box(
                    modifier = Modifier.fillMaxSize().rotate(i * sliceAngle + sliceAngle / 2f),
                    contentAlignment = Alignment.TopCenter,
                ) {
                    // The top padding is 0.16 − 0.05 = 0.11 of the wheel size; on a 300 dp wheel
                    // that is 33 dp in from the rim. The text colour is the opposite of its slice
                    // fill so it stays readable.
                    Text(
                        text = "${DiscountPrize.wheel[i]}%",
                        modifier = Modifier.padding(top = labelMargin - wheelSize * 0.05f),
                        color = if (i % 2 == 0) BrandNavy else Color.White,
                        fontSize = labelFontSize,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Serif,
                    )
                }
            }
        }
        // Outer white ring (static).
        Canvas(Modifier.size(wheelSize)) {
            // The stroke is centred on the edge, so half of the ring's width falls outside the
            // slices.
            drawCircle(color = Color.White, style = Stroke(width = 4.dp.toPx()))
        }
        // Centre logo (static), clipped to a circle.
        Image(
            painter = painterResource(id = R.drawable.dovecote_logo),
            contentDescription = null,
            modifier = Modifier
                .size(wheelSize * 0.26f)
                .clip(CircleShape)
                .border(3.dp, Color.White, CircleShape),
            contentScale = ContentScale.Crop,
        )
        // Fixed pointer at the top (does not rotate).
        Canvas(
            Modifier
                .align(Alignment.TopCenter)
                .size(width = wheelSize * 0.09f, height = wheelSize * 0.11f)
                .offset(y = -(wheelSize * 0.01f) - wheelSize * 0.055f),
        ) {
            // A downward triangle with its tip at bottom centre. The offset lifts the box by 6.5%
            // of the wheel size, so about 4.5% of the tip reaches into the wheel.
            val w = size.width
            val h = size.height
            val p = Path().apply {
                moveTo(0f, 0f)
                lineTo(w, 0f)
                lineTo(w / 2f, h)
                close()
            }
            drawPath(p, BrandGold)
            drawPath(p, Color.White, style = Stroke(width = 2.dp.toPx()))
        }
    }
}

/**
 * Replaces whatever clip the user had before; the label describes the clip and is not pasted.
 */
private fun copyToClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("Dovecote discount code", text))
}

/**
 * Runs once per visit. The order matters: the expiry is capped first, so a stored date more than 7
 * days after the spin is judged by the capped date. Example: spin on day 0 and expiry on day 10
 * gives a cap of day 7, and on day 8 the code is cleared.
 */
private fun clearExpiredCode(store: AppStore) {
    if (store.expires > 0 && store.lastSpin > 0) {
        val cap = DiscountPrize.addDays(store.lastSpin, DiscountPrize.VALID_FOR_DAYS)
        if (store.expires > cap) store.updateExpiry(cap)
    }
    // A zero expiry counts as no code, so it is never cleared here.
    if (store.expires > 0 && store.expires < System.currentTimeMillis()) store.clearCode()
}
