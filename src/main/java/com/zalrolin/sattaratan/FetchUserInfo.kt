/*
 * Reads the wallet amount and role for the current session. Any failure returns null and is logged
 * under the WALLET tag, which the wallet refresh toast points to.
 */
package com.zalrolin.sattaratan

import android.content.Context
import android.util.Log

data class UserInfo(val walletAmount: String, val role: String)

suspend fun fetchUserInfo(apiBaseUrl: String, context: Context): UserInfo? = try {
    val json = apiPost(apiBaseUrl, context, "action" to "user_info")
    /**
     * A missing role reads as an empty string. A missing wallet_amount throws and lands in the
     * catch.
     */
    if (json.isSuccess) UserInfo(json.getString("wallet_amount"), json.optString("role"))
    else null.also { Log.e("WALLET", "user_info refused: ${json.optString("message")}") }
} catch (e: Exception) {
    null.also { Log.e("WALLET", "user_info failed", e) }
}
