/*
 * Posts form fields to the API endpoint on the IO dispatcher and parses the reply body as a JSON
 * object. Every API helper in the package goes through apiPost and judges the reply with
 * isSuccess.
 */
package com.zalrolin.sattaratan

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Shared by apiPost and loadAppConfig, so every request goes through one OkHttp client and its
 * connection pool.
 */
internal val httpClient = OkHttpClient()

/** Sends the saved session cookie when given a context. */
internal suspend fun apiPost(apiBaseUrl: String, context: Context?, vararg fields: Pair<String, String>): JSONObject =
    withContext(Dispatchers.IO) {
        val form = FormBody.Builder()
        fields.forEach { (name, value) -> form.add(name, value) }
        val request = Request.Builder().url(apiBaseUrl).post(form.build())
        // With a context, the cookie pairs the saved session name with the saved id, using
        // PHPSESSID when no name is saved. A null context, as login and signup pass, sends no
        // cookie.
        context?.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)?.let { prefs ->
            request.header("Cookie", "${prefs.getString("session_name", "PHPSESSID")}=${prefs.getString("phpsessid", "")}")
        }
        // use closes the response once the body is read. A body that is not JSON makes JSONObject
        // throw, and callers catch that.
        httpClient.newCall(request.build()).execute().use { JSONObject(it.body!!.string()) }
    }

/**
 * True only when the status field is exactly "success". A missing field reads as empty and counts
 * as failure.
 */
internal val JSONObject.isSuccess get() = optString("status") == "success"
