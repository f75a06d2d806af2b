/*
 * Shows where the shop is: an embedded map fills the space above a fixed panel holding the name,
 * the address, and buttons for driving directions, walking directions and a phone call. The map
 * page is an HTML string that wraps an iframe of a Maps embed URL, and DovecoteWebView loads it.
 * The web view reports loading changes back into a remembered flag, and while that flag is true a
 * spinner is drawn over the map. The buttons pass their work to the shared openExternal and dial
 * helpers.
 */
package com.example.dovecotetrading.location

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.DirectionsWalk
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.dovecotetrading.dial
import com.example.dovecotetrading.openExternal
import com.example.dovecotetrading.news.LoadingIndicator
import com.example.dovecotetrading.ui.DovecoteScreen
import com.example.dovecotetrading.ui.DovecoteWebView
import com.example.dovecotetrading.ui.OutlineCapsuleButton
import com.example.dovecotetrading.ui.WhiteCapsuleButton

/**
 * The address is URI-encoded so its spaces and commas stay inside the single q parameter. The z
 * parameter sets the zoom, and output=embed asks for the form of the page that can be framed.
 */
private val MAP_URL =
    "https://maps.google.com/maps?q=" +
        Uri.encode("Example Supply Co, 1 Sample Street, Testford, UK") +
        "&z=16&output=embed"

/**
 * MAP_URL is interpolated when this property initialises, and top-level properties initialise in
 * file order. Because of that, MAP_URL must stay declared above this property. The script sets the
 * iframe's height in pixels on load and again on every resize.
 */
private val MAP_HTML = """
    <!doctype html>
    <html><head>
    <meta name="viewport" content="width=device-width, initial-scale=1">
    <style>
      html, body { margin: 0; padding: 0; background: #243745; }
      iframe { position: fixed; top: 0; left: 0; width: 100%; border: 0; }
    </style>
    </head><body>
    <iframe id="map" src="$MAP_URL" allowfullscreen></iframe>
    <script>
      // Size the map to the window in pixels (Android's WebView can report 100vh as 0 at first).
      function fit() { document.getElementById('map').style.height = window.innerHeight + 'px'; }
      window.addEventListener('resize', fit);
      fit();
    </script>
    </body></html>
""".trimIndent()

/**
 * Builds a Maps directions URL with api=1 and the encoded address as the destination. The mode is
 * passed through as travelmode, and the callers below pass "driving" or "walking".
 */
private fun openDirections(context: Context, mode: String) = context.openExternal(
    "https://www.google.com/maps/dir/?api=1&destination=" +
        Uri.encode("Example Supply Co, 1 Sample Street, Testford, UK") +
        "&travelmode=$mode",
)

@Composable
fun ShopLocationScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Starts as true so the spinner shows before the web view reports its first change.
    var loading by remember { mutableStateOf(true) }

    DovecoteScreen("Shop Location", onBack) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // Using weight(1f) gives the map all the height left once the address panel has been
            // measured.
            Box(Modifier
                .fillMaxWidth()
                .weight(1f)) {
                DovecoteWebView(
                    modifier = Modifier.fillMaxSize(),
                    onFinished = { loading = it },
                    loadInitial = { it.loadDataWithBaseURL("https://www.shop.example/", MAP_HTML, "text/html", "utf-8", null) },
                )
                // The indicator comes after the web view in the same Box, so it is drawn on top of
                // the map.
                if (loading) {
                    LoadingIndicator("Loading map…")
                }
            }

            Column(Modifier.fillMaxWidth().padding(20.dp)) {
                Text("Example Supply Co.", style = MaterialTheme.typography.titleLarge, color = Color.White, fontWeight = FontWeight.SemiBold)
                // Lets the user select and copy the address lines.
                SelectionContainer {
                    Text(
                        text = "1 Sample Street\nTestford\nUK",
                        style = MaterialTheme.typography.bodyMedium,
                        color = Color.White,
                        modifier = Modifier.padding(top = 4.dp, bottom = 16.dp),
                    )
                }
                // Each button takes weight(1f), so the three buttons share the row width equally.
                // The shared pad keeps their insets identical.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    val pad = PaddingValues(horizontal = 8.dp, vertical = 12.dp)
                    WhiteCapsuleButton("Drive", { openDirections(context, "driving") }, Modifier.weight(1f), icon = Icons.Filled.DirectionsCar, contentPadding = pad)
                    WhiteCapsuleButton("Walk", { openDirections(context, "walking") }, Modifier.weight(1f), icon = Icons.AutoMirrored.Filled.DirectionsWalk, contentPadding = pad)
                    OutlineCapsuleButton("Call", { context.dial("tel:+440000000000") }, Modifier.weight(1f), icon = Icons.Filled.Phone, contentPadding = pad)
                }
            }
        }
    }
}
