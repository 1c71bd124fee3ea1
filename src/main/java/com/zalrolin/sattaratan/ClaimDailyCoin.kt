/*
 * Asks the API to claim today's daily coin and folds every outcome into a DailyCoinClaimResult, so
 * callers never see an exception.
 */
package com.zalrolin.sattaratan

import android.content.Context

suspend fun claimDailyCoin(apiBaseUrl: String, context: Context): DailyCoinClaimResult = try {
    val json = apiPost(apiBaseUrl, context, "action" to "claim_daily_coin")
    // On success an empty wallet_amount becomes null. On refusal the server's message is kept, or
    // a default when none is sent.
    if (json.isSuccess) DailyCoinClaimResult(
        true, json.getInt("added"), json.optString("wallet_amount").ifEmpty { null }, json.optString("message")
    ) else DailyCoinClaimResult(false, 0, null, json.optString("message", "Claim failed."))
} catch (e: Exception) {
    DailyCoinClaimResult(false, 0, null, "Network error: ${e.message}")
}
