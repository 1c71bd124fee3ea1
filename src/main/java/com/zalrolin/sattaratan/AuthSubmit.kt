/*
 * Submits the auth form held in Compose state: a signup call when the register tab is shown,
 * otherwise a login call after a blank-field check. Each path clears isLoading, then either writes
 * a message into shared state or passes the two login result strings to onLoginSuccess.
 */
package com.zalrolin.sattaratan

import android.content.Context

import androidx.compose.runtime.MutableState

suspend fun authSubmit(
    apiBaseUrl: String,
    context: Context,
    onLoginSuccess: (String, String) -> Unit,
    isLoginTab: MutableState<Boolean>, loginIdentifier: MutableState<String>,
    loginPassword: MutableState<String>, isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    regFullName: MutableState<String>, regMobile: MutableState<String>,
    regUsername: MutableState<String>, regEmail: MutableState<String>,
    regPassword: MutableState<String>, successMessage: MutableState<String>
) {
    if (!isLoginTab.value) {
        val result = performSignup(
            apiBaseUrl, regFullName.value, regMobile.value, regUsername.value, regEmail.value, regPassword.value
        )
        isLoading.value = false
        // Only the exact string "success" counts as success, which also switches to the login tab;
        // any other returned text is shown as the error.
        if (result == "success") { successMessage.value = "Registration successful! Please login."; isLoginTab.value = true }
        else errorMessage.value = result
    } else {
        if (loginIdentifier.value.isBlank() || loginPassword.value.isBlank()) {
            // isLoading is cleared here as well because this early return skips the reset after
            // the login call.
            isLoading.value = false; errorMessage.value = "Please enter mobile/username and password."; return
        }
        val result = performLogin(apiBaseUrl, context, loginIdentifier.value, loginPassword.value)
        isLoading.value = false
        if (result != null) onLoginSuccess(result.first, result.second)
        else errorMessage.value = "Login failed. Check your mobile/username and password."
    }
}
