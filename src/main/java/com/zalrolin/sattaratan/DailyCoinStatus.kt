/*
 * Today's daily coin state, including when the next reset happens as an epoch value.
 */
package com.zalrolin.sattaratan

data class DailyCoinStatus(
    val claimedToday: Boolean,
    val claimedAmount: Int,
    val rewardAmount: Int,
    val nextResetEpoch: Long
)
