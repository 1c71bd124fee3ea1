/*
 * App theme: Material's light scheme with brand orange as the primary colour, applied around the
 * given content.
 */
package com.zalrolin.sattaratan.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import com.zalrolin.sattaratan.BrandOrange

@Composable
fun SattaRatan(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = lightColorScheme(primary = BrandOrange), content = content)
}
