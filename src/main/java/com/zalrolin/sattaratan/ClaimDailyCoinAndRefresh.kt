/*
 * Claims the daily coin reward and pushes the outcome into Compose state, showing a toast in
 * either case. claimingCoin is true only while the claim call runs. On success, the new wallet
 * amount goes into state and prefs and walletRefreshTick is bumped. Both branches refetch
 * dailyCoinStatus.
 */
package com.zalrolin.sattaratan

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.core.content.edit

suspend fun claimDailyCoinAndRefresh(
    context: Context,
    claimingCoin: MutableState<Boolean>,
    apiBaseUrl: MutableState<String>,
    prefs: SharedPreferences,
    walletAmount: MutableState<String>,
    walletRefreshTick: MutableIntState,
    dailyCoinStatus: MutableState<DailyCoinStatus?>
) {
    claimingCoin.value = true
    val result = claimDailyCoin(apiBaseUrl.value, context)
    claimingCoin.value = false
    if (result.success) {
        Toast.makeText(context, "🎉 +${result.added} coins added!", Toast.LENGTH_SHORT).show()
        // A null newWalletAmount leaves the shown and stored wallet unchanged.
        result.newWalletAmount?.let { amt ->
            walletAmount.value = amt
            prefs.edit { putString("wallet_amount", amt) }
        }
        walletRefreshTick.intValue++
        dailyCoinStatus.value = fetchDailyCoinStatus(apiBaseUrl.value, context)
    } else {
        Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
        dailyCoinStatus.value = fetchDailyCoinStatus(apiBaseUrl.value, context)
    }
}
