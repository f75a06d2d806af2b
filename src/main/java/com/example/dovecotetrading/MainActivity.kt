/*
 * Entry activity that draws the app edge to edge behind transparent system bars. It builds one
 * AppStore from the application context and passes it to the Compose content inside the app theme.
 */
package com.example.dovecotetrading

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.example.dovecotetrading.data.AppStore
import com.example.dovecotetrading.ui.theme.DovecoteTradingTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
        )
        // A new store is made on every onCreate, so a recreated activity gets a fresh instance.
        val store = AppStore(applicationContext)
        setContent {
            DovecoteTradingTheme {
                DovecoteApp(store)
            }
        }
    }
}
