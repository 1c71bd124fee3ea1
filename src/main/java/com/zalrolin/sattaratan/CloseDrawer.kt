/*
 * Suspends until the given drawer state finishes its close animation.
 */
package com.zalrolin.sattaratan

import androidx.compose.material3.DrawerState

suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
