/*
 * Registers a new account and returns the literal "success" or a message to show. The message is
 * the server's own, a default, or a network error text.
 */
package com.zalrolin.sattaratan

suspend fun performSignup(
    apiBaseUrl: String, fullName: String, mobile: String, username: String, email: String, password: String
): String = try {
    val json = apiPost(
        apiBaseUrl, null, "action" to "signup", "full_name" to fullName, "mobile" to mobile,
        "username" to username, "email" to email, "password" to password
    )
    if (json.isSuccess) "success" else json.optString("message", "Registration failed.")
} catch (e: Exception) {
    "Network error: ${e.message}"
}
