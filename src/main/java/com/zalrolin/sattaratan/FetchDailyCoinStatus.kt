/*
 * Reads today's daily coin state from the API. A refused reply, a missing field or a network error
 * all give null, which the drawer shows as a plain label.
 */
package com.zalrolin.sattaratan

import android.content.Context

suspend fun fetchDailyCoinStatus(apiBaseUrl: String, context: Context): DailyCoinStatus? = try {
    val json = apiPost(apiBaseUrl, context, "action" to "daily_coin_status")
    if (!json.isSuccess) null else DailyCoinStatus(
        json.getBoolean("claimed_today"), json.getInt("claimed_amount"),
        json.getInt("reward_amount"), json.getLong("next_reset_epoch")
    )
} catch (e: Exception) {
    null
}
