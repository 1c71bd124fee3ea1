/*
 * Closes the navigation drawer once the Telegram link has been opened.
 */
package com.zalrolin.sattaratan

import androidx.compose.material3.DrawerState

/**
 * Suspends until the close animation ends, so it must run in a coroutine.
 */
suspend fun closeDrawerAfterTelegram(drawerState: DrawerState) {
    drawerState.close()
}
