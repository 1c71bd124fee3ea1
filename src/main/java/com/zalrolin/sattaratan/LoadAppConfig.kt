/*
 * Fetches the remote app config JSON, caches each body that parses in preferences, and builds an
 * AppConfig from it. A config_url preference overrides the built-in address.
 */
package com.zalrolin.sattaratan

import android.content.SharedPreferences

import androidx.core.content.edit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request
import org.json.JSONObject

/** The cached copy serves when the fetch fails; with neither, the fetch's error is thrown. */
suspend fun loadAppConfig(prefs: SharedPreferences): AppConfig = withContext(Dispatchers.IO) {
    val url = prefs.getString("config_url", null) ?: "https://example.com/app_config.json"
    val json = try {
        httpClient.newCall(Request.Builder().url(url).build()).execute().use {
            // The cache is written only after the body parses, so a non-JSON reply never replaces
            // a good cached copy.
            JSONObject(it.body!!.string()).also { json -> prefs.edit { putString("config_cache", json.toString()) } }
        }
    } catch (e: Exception) {
        JSONObject(prefs.getString("config_cache", null) ?: throw e)
    }
    // baseUrl is required and throws if absent. The other fields default to empty strings.
    AppConfig(
        json.getString("baseUrl"), json.optString("whatsappLink"), json.optString("telegramLink"),
        json.optString("appVersion"), json.optString("downloadUrl")
    )
}
