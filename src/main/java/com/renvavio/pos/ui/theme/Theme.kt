/*
 * Wraps Compose content in MaterialTheme, using a light color scheme built from the Color.kt
 * palette and this package's typography.
 */
package com.renvavio.pos.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Color slots not set here keep lightColorScheme's defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary            = PrimaryBlue,
    onPrimary          = CardBg,
    primaryContainer   = PrimaryDark,
    background         = LightBg,
    onBackground       = TextDark,
    surface            = CardBg,
    onSurface          = TextDark
)

@Composable
fun RenvavioPOSTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = LightColorScheme,
        typography  = com.renvavio.pos.ui.theme.typography,
        content     = content
    )
}
