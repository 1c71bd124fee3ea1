/*
 * Outcome of a daily coin claim, with the new wallet amount possibly absent.
 */
package com.zalrolin.sattaratan

data class DailyCoinClaimResult(
    val success: Boolean,
    val added: Int,
    val newWalletAmount: String?,
    val message: String
)
