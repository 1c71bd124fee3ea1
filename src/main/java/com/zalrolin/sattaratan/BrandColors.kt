/*
 * Two fixed brand colours: orange for the theme and primary actions, and grey for subtle text.
 */
package com.zalrolin.sattaratan

import androidx.compose.ui.graphics.Color

val BrandOrange = Color(0xFFE66A00)
val OnBrandSubtle = Color(0xFF757575)
