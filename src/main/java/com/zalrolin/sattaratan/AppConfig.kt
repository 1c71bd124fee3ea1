/*
 * Immutable bundle of server address, chat links, version and download location.
 */
package com.zalrolin.sattaratan

data class AppConfig(
    val baseUrl: String,
    val whatsappLink: String,
    val telegramLink: String,
    val appVersion: String,
    val downloadUrl: String
)
