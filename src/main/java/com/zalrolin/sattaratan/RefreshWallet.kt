/*
 * Refreshes the wallet balance and role from the API, raising walletRefreshing while it runs. On
 * success it updates the UI state and the cached prefs. When fetchUserInfo returns null, it shows
 * the cached amount and leaves the role unchanged. Either way the tick increments and a toast
 * reports the outcome.
 */
package com.zalrolin.sattaratan

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

suspend fun refreshWallet(
    context: Context,
    prefs: SharedPreferences,
    walletRefreshing: MutableState<Boolean>,
    apiBaseUrl: MutableState<String>,
    walletAmount: MutableState<String>,
    userRole: MutableState<String?>,
    walletRefreshTick: MutableIntState,
) {
    walletRefreshing.value = true
    try {
        val user = fetchUserInfo(apiBaseUrl.value, context)
        if (user != null) {
            walletAmount.value = user.walletAmount
            userRole.value = user.role
            prefs.edit().putString("wallet_amount", user.walletAmount).putString("role", user.role).apply()
            walletRefreshTick.intValue = walletRefreshTick.intValue + 1
            Toast.makeText(context, "Wallet: \u20b9 " + user.walletAmount, Toast.LENGTH_SHORT).show()
        } else {
            // Fall back to the last cached amount when the fetch fails
            val cached = prefs.getString("wallet_amount", "0") ?: "0"
            walletAmount.value = cached
            walletRefreshTick.intValue = walletRefreshTick.intValue + 1
            Toast.makeText(context, "Couldn't refresh wallet — check Logcat tag 'WALLET'", Toast.LENGTH_LONG).show()
        }
    } finally {
        // Placed in finally so the refreshing flag clears even if the fetch throws.
        walletRefreshing.value = false
    }
}
