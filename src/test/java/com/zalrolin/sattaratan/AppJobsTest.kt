/*
 * Robolectric UI tests that start the app against an OperatorServer and drive it through the
 * Compose test rule, one test for each user task. The tasks are first start, config retry, update
 * notice, register, login, wallet refresh, daily coin, logout, drawer links and language. The
 * After hook stops the server and clears Firebase instances between tests. Label texts from
 * ComposableSingletons serve as node selectors, so changing a label means changing the matching
 * test strings.
 */
package com.zalrolin.sattaratan

import android.Manifest
import android.app.Application
import android.content.Context
import android.webkit.CookieManager
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.zalrolin.sattaratan.stubs.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** One test a job, through MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
class AppJobsTest {
    /**
     * The empty rule does not launch an activity itself, since launchApp does that. Compose work
     * runs on the main dispatcher.
     */
    @get:Rule val compose = createEmptyComposeRule(Dispatchers.Main)
    /**
     * A var, so a test can stop the server and put a new one in its place. stop() acts on
     * whichever server is current.
     */
    private var server = OperatorServer()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val prefs get() = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    private val loginField = "Mobile Number or Username"
    /**
     * Register flow as step strings: open the register tab, fill each field as label=value, then
     * press Register.
     */
    private val register = arrayOf(
        "New here? Register", "Full Name=Ravi Kumar", "Mobile Number (10 digits)=9876543210", "Username=ravi",
        "Email Address=ravi@example.com", "Password=secret1", "Register"
    )

    @After fun stop() {
        FirebaseApp.clearInstancesForTest()
        server.stop()
    }

    /**
     * Launches the app against the current server and settles the UI before the test acts.
     */
    private fun start(openHome: Boolean = false) = launchApp(server, openHome).also { compose.settle() }
    /**
     * Registers, logs in as the new user and opens the drawer, leaving the wallet and coin
     * controls on screen.
     */
    private fun loggedIn() = start().also {
        compose.steps(*register, "$loginField=ravi", "Password=secret1", "Login", "Menu")
    }
    private fun text(text: String) = compose.onNodeWithText(text)

    /**
     * The first start also requests POST_NOTIFICATIONS from the activity.
     */
    @Test fun startShowsLoginAndAsksNotificationPermission() {
        start().onActivity {
            assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(it).lastRequestedPermission.requestedPermissions)
        }
        text(loginField).assertIsDisplayed()
    }

    /**
     * With the server stopped and no cached config, the first load fails. Pointing config_url at a
     * fresh server lets Retry succeed.
     */
    @Test fun retryLoadsConfigAfterFailure() {
        server.stop()
        start()
        server = OperatorServer()
        prefs.edit().putString("config_url", server.configUrl).commit()
        compose.steps("Retry")
        text(loginField).assertIsDisplayed()
    }

    /**
     * A server version of 2.0 differs from the installed one, so the dialog shows at start. After
     * Later, the top-bar icon reopens it, and Download opens the apk URL.
     */
    @Test fun updateNoticeOpensDownloadAndHidesOnLater() {
        server.stop()
        server = OperatorServer(appVersion = "2.0")
        start(openHome = true)
        text("Version 2.0 is available.").assertIsDisplayed()
        compose.steps("Later")
        text("Update Available").assertDoesNotExist()
        compose.steps("Update available", "Download")
        assertEquals(server.baseUrl + "app.apk", shadowOf(app).nextStartedActivity.dataString)
    }

    /**
     * After signup, the form returns to the login tab with a success message.
     */
    @Test fun registerSwitchesToLoginTab() {
        start()
        compose.steps(*register)
        text("Registration successful! Please login.").assertIsDisplayed()
        text(loginField).assertIsDisplayed()
    }

    /**
     * Covers the empty-field check, a wrong password, and a good login that leaves the session
     * cookie in CookieManager and the WebView on the home page.
     */
    @Test fun loginRefusesBlankAndWrongThenSavesSession() {
        val scenario = start()
        compose.steps(*register, "Login")
        text("Please enter mobile/username and password.").assertIsDisplayed()
        compose.steps("$loginField=9876543210", "Password=wrong", "Login")
        text("Login failed. Check your mobile/username and password.").assertIsDisplayed()
        text("Password").performTextClearance()
        compose.steps("Password=secret1", "Login")
        text("Satta Matka Ratan").assertIsDisplayed()
        // The cookie name is the session name the server returns, PHPSESSID here, and its value is
        // the saved session id.
        assertEquals("PHPSESSID=" + prefs.getString("phpsessid", null), CookieManager.getInstance().getCookie(server.baseUrl))
        assertEquals(server.baseUrl, scenario.webViewUrl())
    }

    /**
     * A direct claim adds 10 on the server, so the refresh must show 10. With the server stopped,
     * the old amount stays and the failure toast appears.
     */
    @Test fun walletRefreshShowsServerAmountOrCachedOne() {
        loggedIn()
        runBlocking { claimDailyCoin(server.baseUrl + "api.php", app) }
        compose.steps("Refresh wallet")
        assertEquals("Wallet: \u20b9 10", ShadowToast.getTextOfLatestToast())
        server.stop()
        compose.steps("Refresh wallet")
        text("Wallet: \u20b9 10").assertExists()
        assertEquals("Couldn't refresh wallet — check Logcat tag 'WALLET'", ShadowToast.getTextOfLatestToast())
    }

    /**
     * A claim through the drawer toasts the added amount, updates the wallet and the status line,
     * and disables the button.
     */
    @Test fun dailyCoinClaimAddsOnce() {
        loggedIn()
        text("Daily coin: 10 coins to claim").assertExists()
        compose.steps("Claim daily coin")
        assertEquals("🎉 +10 coins added!", ShadowToast.getTextOfLatestToast())
        text("Wallet: \u20b9 10").assertExists()
        text("Daily coin: claimed today +10").assertExists()
        text("Claim daily coin").assertIsNotEnabled()
    }

    /**
     * A second claim on the same day is refused, and the server's refusal message is toasted.
     */
    @Test fun secondClaimTheSameDayToastsTheRefusal() {
        loggedIn()
        runBlocking { claimDailyCoin(server.baseUrl + "api.php", app) }
        compose.steps("Claim daily coin")
        assertEquals("Daily coin already claimed today.", ShadowToast.getTextOfLatestToast())
        text("Daily coin: claimed today +10").assertExists()
    }

    /**
     * Switches to Hindi first, so the check proves that logout loads the base URL without the lang
     * parameter. waitUntil is needed because logout runs on the IO dispatcher.
     */
    @Test fun logoutForgetsSessionAndReturnsHome() {
        val scenario = loggedIn()
        compose.steps("Hindi", "Menu", "Logout")
        compose.waitUntil { prefs.getString("phpsessid", null) == null }
        compose.settle()
        text("Login").assertExists()
        assertNull(CookieManager.getInstance().getCookie(server.baseUrl))
        assertEquals(server.baseUrl, scenario.webViewUrl())
    }

    /**
     * Tapping a drawer link opens it outside the app and closes the drawer.
     */
    @Test fun drawerLinkOpensAndClosesDrawer() {
        start(openHome = true)
        compose.steps("Menu", "Telegram")
        assertEquals("https://t.me/satta_ratan", shadowOf(app).nextStartedActivity.dataString)
        text("Telegram").assertIsNotDisplayed()
    }

    /**
     * With a saved language and openHome, home loads with that lang parameter and no login form.
     * Choosing Hindi reloads the page and saves the choice.
     */
    @Test fun openHomeShowsHomeInSavedLanguageAndChoiceIsSaved() {
        prefs.edit().putString("language", "en").commit()
        val scenario = start(openHome = true)
        text(loginField).assertDoesNotExist()
        assertEquals(server.baseUrl + "?lang=en", scenario.webViewUrl())
        compose.steps("Menu", "Hindi")
        assertEquals(server.baseUrl + "?lang=hi", scenario.webViewUrl())
        assertEquals("hi", prefs.getString("language", null))
    }
}
