/*
 * Entry activity that runs its startup steps and then hands the whole UI to AppNavigation. Before
 * setting content, onCreate enables edge-to-edge drawing, asks for notification permission on
 * Android 13 and later, and subscribes to the all_results push topic. It reads the open_home extra
 * and the saved language, then passes both and the prefs object into the themed, full-screen
 * composable tree.
 */
package com.zalrolin.sattaratan

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.google.firebase.messaging.FirebaseMessaging
import com.zalrolin.sattaratan.ui.theme.SattaRatan

class MainActivity : ComponentActivity() {

    /**
     * Registered as a field so registration happens before the activity starts. The result
     * callback does nothing, so the app continues whether permission is granted or denied.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { /* no-op */ }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Handle system insets
        enableEdgeToEdge()

        // Request notification permission (Android 13+)
        requestNotificationPermissionIfNeeded()

        // Subscribe to FCM topic
        subscribeToFcmTopic()

        // Notification se Home open ka flag
        val openHome = intent?.getBooleanExtra("open_home", false) ?: false

        // Saved language
        val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
        // Null when no language has been stored yet; it is passed on unchanged.
        val savedLanguage = prefs.getString("language", null)

        setContent {
            SattaRatan {
                // Poori screen par background color wala Surface
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // Receives the same app_prefs instance that supplied the language.
                    AppNavigation(
                        savedLanguage = savedLanguage,
                        openHome = openHome,
                        prefs = prefs
                    )
                }
            }
        }
    }

    /**
     * Replaces the stored intent so later reads of intent return this one instead of the launch
     * intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Latest intent ko activity ka current intent bana do
        setIntent(intent)
    }

    private fun requestNotificationPermissionIfNeeded() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermissionLauncher.launch(
                Manifest.permission.POST_NOTIFICATIONS
            )
        }
    }

    private fun subscribeToFcmTopic() {
        // Subscription completes asynchronously. The listener only logs the outcome, so a failure
        // does not block startup.
        FirebaseMessaging.getInstance()
            .subscribeToTopic("all_results")
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.d("FCM", "✅ Subscribed to all_results")
                } else {
                    Log.e("FCM", "❌ Subscription failed", task.exception)
                }
            }
    }
}
