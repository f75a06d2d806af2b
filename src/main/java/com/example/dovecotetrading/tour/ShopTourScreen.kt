/*
 * Renders a shop tour in which the user drags across a photo warped into a panorama and taps pins
 * laid over it. ShopTourScreen holds the screen state: the current spot index, the selected pin,
 * the hint flag and the list menu flag. SpotSwitcher and portal pins both change the spot index,
 * which crossfades in a new Panorama. Panorama turns drag deltas into a new view direction,
 * rebuilds the bitmap mesh through PanoramaCamera and places PinButtons at their projected points.
 * Tapping an item pin, or choosing it from the dropdown list, sets the selected pin and opens the
 * info sheet.
 */
package com.example.dovecotetrading.tour

import android.graphics.Paint
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.ViewList
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.example.dovecotetrading.openExternal
import com.example.dovecotetrading.ui.DovecoteScreen
import com.example.dovecotetrading.ui.OutlineCapsuleButton
import com.example.dovecotetrading.ui.WhiteCapsuleButton
import com.example.dovecotetrading.ui.theme.BrandNavy
import kotlin.math.roundToInt

/**
 * Sets the mesh resolution in quads: 96 × 24 cells need 97 × 25 = 2425 vertices, which is 4850
 * floats.
 */
private const val COLUMNS = 96
private const val ROWS = 24
private val PinOrange = Color(0xFFE8612B)

/*
 * Shop Tour: panorama spots drawn through a warped bitmap mesh.
 * A pin tap opens that item's info sheet; portal pins jump to another spot.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShopTourScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Indexes tourSpots and is shared by the switcher, the crossfade, the dropdown and portal
    // pins, so every change of spot goes through this one value.
    var spotIndex by remember { mutableIntStateOf(0) }
    var selected by remember { mutableStateOf<TourPin?>(null) }
    // Starts true and is cleared by the first drag or pin tap; nothing shown sets it back, so the
    // hint appears once per composition of this screen.
    var showHint by remember { mutableStateOf(true) }
    var listOpen by remember { mutableStateOf(false) }

    DovecoteScreen(
        title = "3D Shop Tour",
        onBack = onBack,
        actions = {
            IconButton(onClick = { listOpen = true }) {
                Icon(Icons.Filled.ViewList, contentDescription = "Product list")
            }
            DropdownMenu(
                expanded = listOpen,
                onDismissRequest = { listOpen = false },
                containerColor = BrandNavy
            ) {
                // Lists only item pins of the current spot, because portal pins have a navigateTo target
                // and lead to another spot rather than to an info sheet.
                tourSpots[spotIndex].pins.filter { it.navigateTo == null }.forEach { pin ->
                    DropdownMenuItem(
                        text = { Text(pin.title) },
                        onClick = { listOpen = false; selected = pin }
                    )
                }
            }
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            SpotSwitcher(current = spotIndex, onSelect = { spotIndex = it })
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentAlignment = Alignment.BottomCenter
            ) {
                // Keyed by spotIndex, so each index composes its own Panorama, and both the old
                // and new spots draw during the 350 ms fade.
                Crossfade(
                    targetState = spotIndex,
                    animationSpec = tween(350),
                    label = "spot"
                ) { index ->
                    val spot = tourSpots[index]
                    Panorama(
                        spot = spot,
                        onPin = { pin ->
                            showHint = false
                            if (pin.navigateTo != null) spotIndex = pin.navigateTo
                            else selected = pin
                        },
                        onInteract = { showHint = false }
                    )
                }
                androidx.compose.animation.AnimatedVisibility(visible = showHint, exit = fadeOut()) {
                    Text(
                        text = "Drag to look around · tap a pin",
                        color = Color.White,
                        style = MaterialTheme.typography.labelLarge,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .padding(bottom = 16.dp)
                            .background(Color.Black.copy(alpha = 0.52f), CircleShape)
                            .padding(horizontal = 16.dp, vertical = 10.dp)
                    )
                }
            }
        }
    }

    // Placed after DovecoteScreen so the sheet overlays the whole screen whenever selected is
    // non-null; dismissing it or pressing "Keep browsing" clears selected, which removes it.
    selected?.let { pin ->
        ModalBottomSheet(onDismissRequest = { selected = null }, containerColor = BrandNavy) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(pin.title, color = Color.White, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                Text(pin.detail, color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.bodyLarge)
                Row(
                    modifier = Modifier.padding(top = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    OutlineCapsuleButton(
                        "Keep browsing",
                        { selected = null },
                        Modifier.weight(1f),
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 12.dp)
                    )
                    // Keyed on context so the same lambda instance is reused across recompositions
                    // until the context changes.
                    val openOnline = remember(context) {
                        { context.openExternal("https://www.shop.example") }
                    }
                    WhiteCapsuleButton(
                        "Shop online",
                        openOnline,
                        Modifier.weight(1f),
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 12.dp)
                    )
                }
            }
        }
    }
}

/**
 * Shows a scrollable row of spot chips; the chip at current is drawn inverted, white with navy
 * text, and a tap reports its index upward.
 */
@Composable
private fun SpotSwitcher(current: Int, onSelect: (Int) -> Unit) {
    val listState = rememberLazyListState()
    // Restarts whenever current changes, including portal jumps, and cancels any scroll still
    // running, so the chosen chip is brought into view.
    LaunchedEffect(current) { listState.animateScrollToItem(current) }
    LazyRow(
        state = listState,
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        itemsIndexed(tourSpots) { index, spot ->
            val selected = index == current
            Text(
                text = spot.title,
                color = if (selected) BrandNavy else Color.White,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier
                    .clip(CircleShape)
                    .background(if (selected) Color.White else Color.White.copy(alpha = 0.16f))
                    .clickable(role = Role.Tab) { onSelect(index) }
                    .padding(horizontal = 16.dp, vertical = 10.dp)
            )
        }
    }
}

@Composable
private fun Panorama(spot: TourSpot, onPin: (TourPin) -> Unit, onInteract: () -> Unit) {
    val photo = ImageBitmap.imageResource(spot.drawableRes)
    // Convert to an Android bitmap once per photo for drawBitmapMesh.
    val bitmap = remember(photo) { photo.asAndroidBitmap() }
    // Created once per Panorama; bitmap filtering smooths the photo where the mesh stretches it.
    val paint = remember { Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG) }
    // Sized for drawBitmapMesh, which takes (meshWidth + 1) × (meshHeight + 1) x/y pairs; the
    // buffer is overwritten on every draw, so no array is allocated per frame.
    val meshVerts = remember { FloatArray(2 * (COLUMNS + 1) * (ROWS + 1)) }
    // The pointerInput coroutine is keyed only on camera, so it reads the latest onInteract
    // through this holder instead of restarting gesture detection when the callback changes.
    val currentOnInteract = rememberUpdatedState(onInteract)

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .clipToBounds()
            .background(BrandNavy)
    ) {
        val w = constraints.maxWidth.toFloat()
        val h = constraints.maxHeight.toFloat()
        // Skips layout passes with no space, so PanoramaCamera is never built with a zero width or
        // height.
        if (w <= 0f || h <= 0f) return@BoxWithConstraints
        // Rebuilt when the spot or the view size changes; because look is keyed on camera, that
        // also resets the view to camera.start().
        val camera = remember(spot, w, h) { PanoramaCamera(spot, w, h) }
        var look by remember(camera) { mutableStateOf(camera.start()) }

        Box(
            modifier = Modifier.fillMaxSize().pointerInput(camera) {
                detectDragGestures { change, drag ->
                    currentOnInteract.value()
                    change.consume()
                    // Each drag event replaces look with the view camera.move turns by the pixel
                    // delta; the new state triggers a redraw of the mesh and the pins.
                    look = camera.move(look, drag.x, drag.y, 1f)
                }
            },
            contentAlignment = Alignment.TopStart
        ) {
            // drawBitmapMesh warps the flat photo along the projected grid.
            Canvas(modifier = Modifier.fillMaxSize().semantics {
                contentDescription = "3D view of the ${spot.title} area. Use the product list button to browse items."
            }) {
                // Fills the vertices row by row, the order drawBitmapMesh expects, with u and v
                // spanning 0..1 across the photo. For example, row 12 and column 48 give u = v =
                // 0.5, and i = 2 × (12 × 97 + 48) = 2424.
                var i = 0
                for (row in 0..ROWS) {
                    val v = row.toFloat() / ROWS
                    for (col in 0..COLUMNS) {
                        val u = col.toFloat() / COLUMNS
                        // Writes the projected screen x and y for photo point (u, v) into
                        // meshVerts at i and i + 1, which is why i advances by 2.
                        camera.project(look, u, v, meshVerts, i)
                        i += 2
                    }
                }
                // Passing null colors draws the photo unchanged, and the zero offsets start both
                // the vertex and color reads at the front of their arrays.
                drawContext.canvas.nativeCanvas.drawBitmapMesh(
                    bitmap, COLUMNS, ROWS, meshVerts, 0, null, 0, paint
                )
            }

            // Half of PinButton's 48 dp touch box; subtracting it from the projected point centers
            // the pin on that point.
            val pinHalf = with(LocalDensity.current) { 24.dp.toPx() }
            spot.pins.forEach { pin ->
                val (x, y) = camera.pinPosition(look, pin) ?: return@forEach
                PinButton(
                    pin = pin,
                    modifier = Modifier.offset {
                        IntOffset((x - pinHalf).roundToInt(), (y - pinHalf).roundToInt())
                    },
                    onClick = { onPin(pin) }
                )
            }
        }
    }
}

@Composable
private fun PinButton(pin: TourPin, modifier: Modifier, onClick: () -> Unit) {
    // The 48 dp clickable circle gives every pin the same touch target, whatever the size of the
    // visible marker inside it.
    Box(
        modifier = modifier
            .size(48.dp)
            .clip(CircleShape)
            .clickable(role = Role.Button, onClick = onClick)
            .semantics { contentDescription = pin.title },
        contentAlignment = Alignment.Center
    ) {
        // A pin with a navigateTo target is drawn as a navy play badge; any other pin is drawn as a
        // pulsing white dot with an orange center.
        if (pin.navigateTo != null) {
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .shadow(4.dp, CircleShape)
                    .background(BrandNavy, CircleShape)
                    .border(2.dp, Color.White, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Filled.PlayArrow, null, Modifier.size(22.dp), tint = Color.White)
            }
        } else {
            // Each item pin has its own transition. Scale runs from 1 to 1.15 over 900 ms and
            // back, a 1.8 s cycle, so the 28 dp dot peaks at about 32 dp, still inside the 48 dp
            // box.
            val pulse = rememberInfiniteTransition(label = "pin")
            val scale by pulse.animateFloat(
                initialValue = 1f,
                targetValue = 1.15f,
                animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
                label = "pulse"
            )
            Box(
                modifier = Modifier
                    .scale(scale)
                    .size(28.dp)
                    .shadow(4.dp, CircleShape)
                    .background(Color.White, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Box(Modifier.size(10.dp).background(PinOrange, CircleShape))
            }
        }
    }
}
