/*
 * Returns the AppConfig that loadAppConfig reads from the given preferences, unchanged.
 */
package com.zalrolin.sattaratan

import android.content.SharedPreferences

suspend fun loadStartupConfig(prefs: SharedPreferences): AppConfig {
    return loadAppConfig(prefs)
}
