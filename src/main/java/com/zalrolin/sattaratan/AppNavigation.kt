/*
 * Top-level Compose screen that loads the startup config, then shows one of three views: a splash
 * with retry while the config is missing, a login and register form, or a navigation drawer around
 * a WebView showing the site. All state lives in remembered values here. Helpers such as
 * authSubmit, refreshWallet and claimDailyCoinAndRefresh receive the MutableState holders and
 * write back into them, which recomposes this screen. LaunchedEffects tie the WebView to
 * webViewUrl and to the refresh counters, so navigation happens by changing those values rather
 * than by calling the WebView directly.
 */
package com.zalrolin.sattaratan

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.edit

import coil.compose.SubcomposeAsyncImage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * savedLanguage seeds the lang query parameter, and openHome skips the login form at start even
 * when no session is saved. Running the body with ComposableSingletons as receiver lets it name
 * the shared slot lambdas directly.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppNavigation(savedLanguage: String?, openHome: Boolean, prefs: SharedPreferences) = with(ComposableSingletons) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Stays null until loadStartupConfig succeeds. While it is null the splash branch renders, and
    // the drawer's config links cannot be reached.
    var config by remember { mutableStateOf<AppConfig?>(null) }
    var loadFailed by remember { mutableStateOf(false) }
    // Incrementing this restarts the config effect, which is how the Retry button reloads.
    var loadAttempt by remember { mutableIntStateOf(0) }
    val baseUrl = remember { mutableStateOf("") }
    val apiBaseUrl = remember { mutableStateOf("") }
    val webViewUrl = remember { mutableStateOf("") }
    // Bumped to force a reload of the same URL, because the load effect keys on this counter as
    // well as on the URL.
    val refreshWebView = remember { mutableIntStateOf(0) }
    val walletAmount = remember { mutableStateOf(prefs.getString("wallet_amount", "0") ?: "0") }
    val userRole = remember { mutableStateOf(prefs.getString("role", null)) }
    // Starts at 0, so the reload effect does nothing on first composition. Only a positive tick
    // reloads the WebView.
    val walletRefreshTick = remember { mutableIntStateOf(0) }
    val walletRefreshing = remember { mutableStateOf(false) }
    val claimingCoin = remember { mutableStateOf(false) }
    val dailyCoinStatus = remember { mutableStateOf<DailyCoinStatus?>(null) }
    var language by remember { mutableStateOf(savedLanguage) }
    // Logged in means a non-empty saved session id. performLogin writes that id and the logout
    // lambda removes it.
    var loggedIn by remember { mutableStateOf(!prefs.getString("phpsessid", "").isNullOrEmpty()) }
    // The login form appears at start only for a user with no session when openHome is false.
    var showLogin by remember { mutableStateOf(!loggedIn && !openHome) }
    var showUpdate by remember { mutableStateOf(false) }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    var webView by remember { mutableStateOf<WebView?>(null) }
    // Compared with the config's appVersion to decide whether to offer an update.
    val appVersion = remember { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
    // Example: with baseUrl B and language "hi" the result is B?lang=hi. With a null language it
    // is B unchanged.
    fun homeUrl() = baseUrl.value + (language?.let { "?lang=$it" } ?: "")
    // Setting the URL and bumping the counter both restart the load effect, so Home reloads even
    // when the WebView already shows the home URL.
    fun goHome() { webViewUrl.value = homeUrl(); refreshWebView.intValue++ }
    // Opens the link outside the app through an ACTION_VIEW intent.
    fun open(url: String) = context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    // Runs on first composition and again each time loadAttempt changes. Any exception shows the
    // retry view instead of crashing.
    LaunchedEffect(loadAttempt) {
        loadFailed = false
        try {
            val loaded = loadStartupConfig(prefs)
            baseUrl.value = loaded.baseUrl
            // The API endpoint is the site root plus api.php. performLogin strips api.php again to
            // get the root on which it sets the WebView cookie.
            apiBaseUrl.value = loaded.baseUrl + "api.php"
            // homeUrl reads baseUrl, so baseUrl must be set first.
            webViewUrl.value = homeUrl()
            // Any difference opens the update dialog, not only a newer server version.
            showUpdate = loaded.appVersion != appVersion
            // Set last, so the screen leaves the splash only once the URLs above are ready.
            config = loaded
        } catch (e: Exception) {
            loadFailed = true
        }
    }
    // Fetches the daily coin status once both a session and the config exist, and again when
    // either changes. A null result shows the plain "Daily coin" label.
    LaunchedEffect(loggedIn, config) {
        if (loggedIn && config != null) dailyCoinStatus.value = fetchDailyCoinStatus(apiBaseUrl.value, context)
    }
    // Loads when the WebView is first created, when the target URL changes, or when the refresh
    // counter is bumped. Before the WebView exists the call is skipped.
    LaunchedEffect(webView, webViewUrl.value, refreshWebView.intValue) { webView?.loadUrl(webViewUrl.value) }
    // The wallet and coin helpers are given this tick. A positive value reloads the current page
    // rather than navigating.
    LaunchedEffect(walletRefreshTick.intValue) { if (walletRefreshTick.intValue > 0) webView?.reload() }

    // A local copy lets the branches below use the config as non-null.
    val cfg = config
    if (cfg == null) Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
        // The splash and retry views use their own slot lambdas. If the logo fails to load, each
        // view shows the brand name as text instead.
        if (!loadFailed) SubcomposeAsyncImage(R.drawable.logo, "Logo", Modifier.size(120.dp), loading = splashLoadingIndicator, error = splashBrandErrorTitle) else {
            SubcomposeAsyncImage(R.drawable.logo, "Logo", Modifier.size(120.dp), loading = retryLoadingIndicator, error = retryBrandErrorTitle)
            Text("Couldn't load the app. Check your connection.", Modifier.padding(16.dp))
            // Bumping loadAttempt reruns the config effect, which clears loadFailed and returns to
            // the splash.
            Button(onClick = { loadAttempt++ }, content = retryButtonText)
        }
    } else if (showLogin) {
        // These states are remembered inside the login branch. Leaving the form and coming back
        // therefore starts on the login tab with empty fields.
        val isLoginTab = remember { mutableStateOf(true) }
        val isLoading = remember { mutableStateOf(false) }
        // Destructuring gives four independent string states from one remember call.
        val (loginIdentifier, loginPassword, errorMessage, successMessage) = remember { List(4) { mutableStateOf("") } }
        val (regFullName, regMobile, regUsername, regEmail, regPassword) = remember { List(5) { mutableStateOf("") } }
        // The back arrow only hides the form, and the user goes on to the drawer without a
        // session.
        Scaffold(topBar = { TopAppBar(title = {}, navigationIcon = { IconButton(onClick = { showLogin = false }, content = backIcon) }) }) { padding ->
            Column(
                Modifier.padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
                Arrangement.spacedBy(8.dp), Alignment.CenterHorizontally
            ) {
                SubcomposeAsyncImage(R.drawable.logo, "Logo", Modifier.size(120.dp), loading = loadingIndicator, error = brandErrorTitle)
                if (isLoginTab.value) {
                    Field(loginIdentifier, mobileOrUsernameLabel, mobileHint)
                    Field(loginPassword, passwordLabel, password = true)
                } else {
                    Field(regFullName, fullNameLabel)
                    Field(regMobile, mobileDigitsLabel)
                    Field(regUsername, usernameLabel)
                    Field(regEmail, emailLabel)
                    Field(regPassword, registerPasswordLabel, password = true)
                }
                if (errorMessage.value.isNotEmpty()) Text(errorMessage.value, color = MaterialTheme.colorScheme.error)
                if (successMessage.value.isNotEmpty()) Text(successMessage.value, color = BrandOrange)
                // Disables the button and clears old messages before authSubmit runs. authSubmit
                // is given isLoading and both message states so it can report back.
                Button(onClick = {
                    isLoading.value = true
                    errorMessage.value = ""
                    successMessage.value = ""
                    scope.launch {
                        // The first lambda runs on a successful login with the returned wallet and
                        // role. It switches to the drawer and loads the home page.
                        authSubmit(
                            apiBaseUrl.value, context, { wallet, role ->
                                walletAmount.value = wallet
                                userRole.value = role
                                loggedIn = true
                                showLogin = false
                                goHome()
                            }, isLoginTab, loginIdentifier, loginPassword, isLoading, errorMessage,
                            regFullName, regMobile, regUsername, regEmail, regPassword, successMessage
                        )
                    }
                }, Modifier.fillMaxWidth(), enabled = !isLoading.value) { Text(if (isLoginTab.value) "Login" else "Register") }
                // Switching tabs clears the error but keeps typed values and any success message.
                TextButton(
                    onClick = { isLoginTab.value = !isLoginTab.value; errorMessage.value = "" },
                    content = if (isLoginTab.value) registerButtonText else loginButtonText
                )
            }
        }
    } else ModalNavigationDrawer(drawerContent = {
        ModalDrawerSheet {
            Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
                // Local composable that reduces each drawer entry to a label and a click action;
                // the entry is never shown as selected.
                @Composable
                fun Item(label: String, onClick: () -> Unit) = NavigationDrawerItem({ Text(label) }, false, onClick)
                if (loggedIn) {
                    // Shows the cached wallet string as stored, with no number formatting.
                    Text("Wallet: \u20b9 ${walletAmount.value}", style = MaterialTheme.typography.titleMedium)
                    userRole.value?.let { Text("Role: $it") }
                    TextButton(onClick = {
                        scope.launch { refreshWallet(context, prefs, walletRefreshing, apiBaseUrl, walletAmount, userRole, walletRefreshTick) }
                    }, enabled = !walletRefreshing.value) { Text("Refresh wallet") }
                    val status = dailyCoinStatus.value
                    Text(
                        when {
                            status == null -> "Daily coin"
                            status.claimedToday -> "Daily coin: claimed today +${status.claimedAmount}"
                            else -> "Daily coin: ${status.rewardAmount} coins to claim"
                        }
                    )
                    // Disabled while a claim runs and after today's claim. With no status yet, the
                    // button stays enabled.
                    TextButton(onClick = {
                        scope.launch { claimDailyCoinAndRefresh(context, claimingCoin, apiBaseUrl, prefs, walletAmount, walletRefreshTick, dailyCoinStatus) }
                    }, enabled = !claimingCoin.value && status?.claimedToday != true) { Text("Claim daily coin") }
                    // The lambda given to logout clears the saved session id and name and marks
                    // the user logged out. That swaps the wallet block for the Login item.
                    TextButton(onClick = {
                        scope.launch(Dispatchers.IO) {
                            logout(prefs, {
                                prefs.edit { remove("phpsessid").remove("session_name") }
                                loggedIn = false
                            }, scope, apiBaseUrl, walletAmount, userRole, walletRefreshTick, dailyCoinStatus,
                                baseUrl, webViewUrl, refreshWebView, drawerState)
                        }
                    }, content = logoutButtonText)
                } else Item("Login") { scope.launch { closeDrawer(drawerState); showLogin = true } }
                // Loads the home URL in the current language and closes the drawer.
                Item("Home") { goHome(); scope.launch { closeDrawer(drawerState) } }
                // Each external link opens first, and then the drawer closes in a coroutine.
                Item("WhatsApp") { open(cfg.whatsappLink); scope.launch { closeDrawerAfterWhatsApp(drawerState) } }
                Item("Telegram") { open(cfg.telegramLink); scope.launch { closeDrawerAfterTelegram(drawerState) } }
                Item("Download app") { open(cfg.downloadUrl); scope.launch { closeDrawerAfterDownload(drawerState) } }
                Text("Language", Modifier.padding(16.dp), style = MaterialTheme.typography.titleSmall)
                // Picking a language saves it for the next start and reloads home with the new
                // lang parameter.
                for ((code, name) in listOf("en" to "English", "hi" to "Hindi")) Item(name) {
                    language = code
                    prefs.edit { putString("language", code) }
                    goHome()
                    scope.launch { closeDrawerAfterLanguageChange(drawerState) }
                }
            }
        }
    }, drawerState = drawerState) {
        // The update icon shows whenever the config version differs from the installed one, even
        // after the dialog is dismissed. The AndroidView factory stores the WebView in state,
        // which starts the first page load.
        Scaffold(topBar = {
            TopAppBar(
                title = headerRow,
                navigationIcon = { IconButton(onClick = { scope.launch { drawerState.open() } }, content = menuIcon) },
                actions = { if (cfg.appVersion != appVersion) IconButton(onClick = { showUpdate = true }, content = updateAvailableIcon) }
            )
        }) { padding ->
            AndroidView({ WebView(it).apply { settings.javaScriptEnabled = true; webViewClient = WebViewClient(); webView = this } },
                Modifier.padding(padding).fillMaxSize())
        }
    }

    // Shown at start when the versions differ, or when the top-bar update icon is tapped. Download
    // opens the config's download URL and closes the dialog.
    if (showUpdate && cfg != null) AlertDialog(
        onDismissRequest = { showUpdate = false },
        confirmButton = { TextButton(onClick = { open(cfg.downloadUrl); showUpdate = false }, content = downloadButtonText) },
        dismissButton = { TextButton(onClick = { showUpdate = false }, content = laterButtonText) },
        icon = updateIcon, title = updateAvailableText, text = { Text("Version ${cfg.appVersion} is available.") }
    )
}

/**
 * One-line, full-width text field bound to a string state. Password fields mask the shown text,
 * but the state keeps the plain value.
 */
@Composable
private fun Field(state: MutableState<String>, label: @Composable () -> Unit, hint: (@Composable () -> Unit)? = null, password: Boolean = false) =
    OutlinedTextField(
        state.value, { state.value = it }, Modifier.fillMaxWidth(), label = label, placeholder = hint, singleLine = true,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None
    )
