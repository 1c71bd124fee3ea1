/*
 * Logs in with an identifier and password and, on success, returns the wallet amount and role. The
 * session id and name are saved in app_prefs under the keys apiPost reads, along with the wallet
 * and role that AppNavigation loads at start.
 */
package com.zalrolin.sattaratan

import android.content.Context
import android.webkit.CookieManager

import androidx.core.content.edit

/** Saves the session where logout() reads it and hands the WebView its cookie. */
suspend fun performLogin(apiBaseUrl: String, context: Context, identifier: String, password: String): Pair<String, String>? =
    try {
        // The null context means no earlier session cookie is sent with the login.
        val json = apiPost(apiBaseUrl, null, "action" to "login", "identifier" to identifier, "password" to password)
        if (!json.isSuccess) null else {
            val sessionName = json.getString("session_name")
            val sessionId = json.getString("session_id")
            val wallet = json.optString("wallet_amount", "0")
            val role = json.optString("role")
            context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit {
                putString("phpsessid", sessionId).putString("session_name", sessionName)
                putString("wallet_amount", wallet).putString("role", role)
            }
            // The cookie is set on the site root, which is the API URL minus api.php, and flushed
            // so the WebView sends it.
            CookieManager.getInstance().apply { setCookie(apiBaseUrl.removeSuffix("api.php"), "$sessionName=$sessionId"); flush() }
            wallet to role
        }
    } catch (e: Exception) {
        // A refusal, a missing session field or a network error all return null.
        null
    }
