/*
 * Runs performSignup and loadAppConfig against a local OperatorServer. A refused signup comes back
 * as the server's own message, and a stopped server gives text starting with "Network error". Once
 * the server's config URL is in app_prefs, loadAppConfig returns the same config after the server
 * stops as before.
 */
package com.zalrolin.sattaratan

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.zalrolin.sattaratan.stubs.OperatorServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The error paths of the network calls, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class NetworkCallsTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own server on its own port
     * with an empty user list.
     */
    private val server = OperatorServer()
    private val api = server.baseUrl + "api.php"
    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    @After fun stop() = server.stop()

    @Test fun signupRefusalAndNetworkErrorComeBackAsMessages() = runBlocking {
        assertEquals("success", performSignup(api, "Ravi", "9876543210", "ravi", "r@example.com", "pw"))
        // Only the mobile differs from the first signup, so the server refuses it because the
        // username "ravi" is already taken.
        assertEquals("Username or mobile already taken.", performSignup(api, "Ravi", "9876543211", "ravi", "r@example.com", "pw"))
        server.stop()
        assertTrue(performSignup(api, "Ravi", "9876543212", "ravi2", "r@example.com", "pw").startsWith("Network error"))
    }

    @Test fun configFromCacheWhenServerIsDown() = runBlocking {
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        prefs.edit().putString("config_url", server.configUrl).commit()
        val fresh = loadAppConfig(prefs)
        server.stop()
        assertEquals(fresh, loadAppConfig(prefs))
    }
}
