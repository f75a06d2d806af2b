/*
 * Checks the 3D shop tour screen and the PanoramaCamera maths behind it. The screen test builds a
 * camera from the view's laid-out size to work out which pins should be visible, and compares that
 * with the pin nodes present. The camera test projects the picture's edges from ordinary,
 * out-of-range and extreme looks. It shows that the view stays inside the picture and the field of
 * view stays within bounds.
 */
package com.example.dovecotetrading.tour

import android.content.Intent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.dovecotetrading.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ShopTourTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The description names the current spot, so finding it tells which spot is shown.
     */
    private fun view(spot: TourSpot) = rule.onNodeWithContentDescription("3D view of the ${spot.title} area", substring = true)

    /** The pins that PanoramaCamera places in view of a fresh look at [spot]. */
    private fun pinsInView(spot: TourSpot): Set<String> {
        val size = view(spot).fetchSemanticsNode().size
        val camera = PanoramaCamera(spot, size.width.toFloat(), size.height.toFloat())
        // pinPosition gives null for a pin off screen, so only pins placed at the starting look
        // count.
        return spot.pins.filter { camera.pinPosition(camera.start(), it) != null }.map { it.title }.toSet()
    }

    private fun shownPins(spot: TourSpot) =
        spot.pins.map { it.title }.filter { rule.onAllNodesWithContentDescription(it).fetchSemanticsNodes().isNotEmpty() }.toSet()

    @Test
    fun pinsSheetPortalsChipsDragAndTheProductList() {
        rule.onNodeWithText("3D Shop Tour").performClick()
        val shopFloor = tourSpots[0]
        view(shopFloor).assertExists()
        tourSpots.forEach { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(it.title)) }
        rule.onNodeWithText("Drag to look around · tap a pin").assertExists()
        val inView = pinsInView(shopFloor)
        assertEquals(inView, shownPins(shopFloor))

        // An item pin has no navigateTo, and it must start in view to be tapped.
        val item = shopFloor.pins.first { it.navigateTo == null && it.title in inView }
        rule.onAllNodesWithContentDescription(item.title).onFirst().performClick()
        rule.onNodeWithText(item.detail).assertExists()
        rule.onNodeWithText("Keep browsing").performClick()
        rule.onNodeWithText(item.detail).assertDoesNotExist()
        rule.onAllNodesWithContentDescription(item.title).onFirst().performClick()
        rule.onNodeWithText("Shop online").performClick()
        val shop = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, shop.action)
        assertEquals("https://www.shop.example", shop.dataString)
        rule.onNodeWithText("Keep browsing").performClick()

        // A portal pin's navigateTo indexes tourSpots, and tapping it switches the view to that
        // spot.
        val portal = shopFloor.pins.first { it.navigateTo != null && it.title in inView }
        rule.onAllNodesWithContentDescription(portal.title).onFirst().performClick()
        view(tourSpots[portal.navigateTo!!]).assertExists()
        view(shopFloor).assertDoesNotExist()
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(shopFloor.title))
        rule.onNodeWithText(shopFloor.title).performClick()
        view(shopFloor).performTouchInput { swipeLeft() }
        rule.onNodeWithText("Drag to look around · tap a pin").assertDoesNotExist()
        assertNotEquals(inView, shownPins(shopFloor))

        rule.onNodeWithContentDescription("Product list").performClick()
        // Every item pin must have an entry in the product list.
        val items = shopFloor.pins.filter { it.navigateTo == null }
        items.forEach { rule.onAllNodesWithText(it.title).onFirst().assertExists() }
        rule.onNodeWithText(items.last().title).performScrollTo().performClick()
        rule.onNodeWithText(items.last().detail).assertExists()
    }

    @Test
    fun theCameraKeepsTheViewInsideThePicture() {
        val (width, height) = 320f to 380f
        for (spot in listOf(tourSpots[0], tourSpots[8])) {
            val camera = PanoramaCamera(spot, width, height)
            val start = camera.start()
            // This is the closest zoom: 0.45, unless the camera's maximum is smaller.
            val minFov = minOf(0.45f, camera.maxFov)
            // These are clamped looks far past every range, plus big drags with zoom factors of
            // 0.001 and 1000.
            val looks = listOf(
                start,
                camera.clamp(PanoramaCamera.Look(100f, 100f, 100f)),
                camera.clamp(PanoramaCamera.Look(-100f, -100f, 0f)),
                camera.move(start, 1e5f, -1e5f, 0.001f),
                camera.move(start, -1e5f, 1e5f, 1000f),
            )
            for (look in looks) {
                val out = FloatArray(2)
                // Yaw is measured from the picture's middle, so the horizontal fraction under the
                // view's centre is 0.5 plus yaw over span.
                val centre = 0.5f + look.yaw / camera.span
                // project writes the screen x and y of a picture point, given as fractions, into
                // out. The picture's left edge must sit at or left of x = 1, so no gap shows.
                camera.project(look, 0f, spot.horizon, out, 0)
                assertTrue("${spot.title} $look left", out[0] <= 1f)
                camera.project(look, 1f, spot.horizon, out, 0)
                assertTrue("${spot.title} $look right", out[0] >= width - 1f)
                camera.project(look, centre, 0f, out, 0)
                assertTrue("${spot.title} $look top", out[1] <= 1f)
                camera.project(look, centre, 1f, out, 0)
                assertTrue("${spot.title} $look bottom", out[1] >= height - 1f)
                assertTrue(look.fov in minFov..camera.maxFov)
            }
            // The zoom factor divides the field of view. A factor of 1000 would go far below the
            // minimum, so the result stops at minFov. A factor of 2 halves it unless that drops
            // below minFov.
            assertEquals(minFov, camera.move(start, 0f, 0f, 1000f).fov)
            assertEquals(maxOf(start.fov / 2f, minFov), camera.move(start, 0f, 0f, 2f).fov, 1e-6f)
            val pins = spot.pins.map { camera.pinPosition(start, it) }
            // With three or more pins, at least one must be off screen at the start.
            assertTrue(pins.any { it == null } || spot.pins.size < 3)
            pins.filterNotNull().forEach { (_, y) -> assertTrue(y in 0f..height) }
        }
        val wide = PanoramaCamera(tourSpots[0], width, height)
        assertTrue(wide.span > 2.9f)
        val turned = wide.move(wide.start(), 10f, 0f, 1f)
        // Moving x by 10 lowers yaw by 10 × fov ÷ height: a drag turns the opposite way by the
        // angle that one unit of height covers.
        assertEquals(wide.start().yaw - 10f * wide.start().fov / height, turned.yaw, 1e-5f)
        // A pin with x below 200 lies off screen at this picture's starting look.
        assertNull(wide.pinPosition(wide.start(), tourSpots[0].pins.first { it.x < 200f }))
    }
}
