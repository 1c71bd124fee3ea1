// Launcher: plays the phone's part under Robolectric, as the tests do. It launches MainActivity
// against the server stand-in, does -Dsteps (comma-separated: a text or description to tap, or
// Label=value to type), prints the screen's texts, URL and toast, and saves target/screen.png.
package com.zalrolin.sattaratan.stubs

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.zalrolin.sattaratan.MainActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

fun launchApp(server: OperatorServer, openHome: Boolean = false): ActivityScenario<MainActivity> {
    val app = ApplicationProvider.getApplicationContext<Context>()
    app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("config_url", server.configUrl).commit()
    Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.zalrolin.sattaratan.firebaseinitprovider")
    return ActivityScenario.launch(Intent(app, MainActivity::class.java).putExtra("open_home", openHome))
}

fun ComposeTestRule.settle() {
    waitUntil(10_000) { onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes().isNotEmpty() }
    repeat(5) { Thread.sleep(100); waitForIdle() }
}

fun ComposeTestRule.steps(vararg steps: String) = steps.forEach { step ->
    if ("=" in step) onAllNodes(hasText(step.substringBefore("="))).onFirst().performTextInput(step.substringAfter("="))
    else onAllNodes(hasText(step) or hasContentDescription(step)).onFirst().performClick()
    settle()
}

fun ActivityScenario<MainActivity>.webViewUrl(): String? {
    var url: String? = null
    fun find(view: View) {
        if (view is WebView) url = shadowOf(view).lastLoadedUrl
        else if (view is ViewGroup) (0 until view.childCount).forEach { find(view.getChildAt(it)) }
    }
    onActivity { find(it.window.decorView) }
    return url
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@OptIn(ExperimentalTestApi::class)
class StartApp {
    // Effects run on the main thread, as on a phone.
    @get:Rule val compose = createEmptyComposeRule(Dispatchers.Main)

    @Test fun start() {
        val server = OperatorServer()
        val scenario = launchApp(server)
        compose.settle()
        compose.steps(*System.getProperty("steps", "").split(",").filter { it.isNotBlank() }.toTypedArray())
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), true).fetchSemanticsNodes()
            .forEach { println("screen: " + it.config[SemanticsProperties.Text].joinToString(" ")) }
        println("webview: " + scenario.webViewUrl())
        println("toast: " + ShadowToast.getTextOfLatestToast())
        scenario.onActivity {
            val view = it.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
        }
        FirebaseApp.clearInstancesForTest()
        server.stop()
    }
}
