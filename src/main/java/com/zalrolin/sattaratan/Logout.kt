/*
 * Logs the user out. It posts a logout action to the API with the stored session cookie, then
 * clears WebView cookies and runs the caller's hook. It then resets wallet, role and daily-coin
 * state, points the WebView back at the base URL and closes the drawer. The server call blocks the
 * caller, and any exception from it is swallowed so local cleanup still happens.
 */
package com.zalrolin.sattaratan

import android.content.SharedPreferences
import android.webkit.CookieManager

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

fun logout(
    prefs: SharedPreferences,
    onLogout: () -> Unit,
    scope: CoroutineScope,
    apiBaseUrl: MutableState<String>,
    walletAmount: MutableState<String>,
    userRole: MutableState<String?>,
    walletRefreshTick: MutableIntState,
    dailyCoinStatus: MutableState<DailyCoinStatus?>,
    baseUrl: MutableState<String>,
    webViewUrl: MutableState<String>,
    refreshWebView: MutableIntState,
    drawerState: DrawerState,
) {
    // Best-effort server-side logout; failures are ignored
    try {
        val phpsessid = prefs.getString("phpsessid", "") ?: ""
        // Defaults to PHPSESSID when no session name was stored, so the header reads like
        // PHPSESSID=abc.
        val sessionName = prefs.getString("session_name", "PHPSESSID") ?: "PHPSESSID"
        OkHttpClient().newCall(
            Request.Builder()
                .url(apiBaseUrl.value)
                .post(FormBody.Builder().add("action", "logout").build())
                .header("Cookie", "$sessionName=$phpsessid")
                .build()
        ).execute().close()
    } catch (_: Exception) { }
    val cookieManager = CookieManager.getInstance()
    cookieManager.removeAllCookies(null)
    cookieManager.flush()
    onLogout()
    walletAmount.value = "0"
    userRole.value = null
    walletRefreshTick.intValue = walletRefreshTick.intValue + 1
    dailyCoinStatus.value = null
    webViewUrl.value = baseUrl.value
    // The counter increments even when the URL is unchanged, so observers reload the WebView
    // anyway.
    refreshWebView.intValue = refreshWebView.intValue + 1
    // Closing the drawer suspends, so it is launched in the given scope instead of awaited here.
    scope.launch { closeDrawerAfterLogout(drawerState) }
}
