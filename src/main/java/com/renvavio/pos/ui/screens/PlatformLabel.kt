/*
 * Renders a transaction's platform name as a small, heavy, blue uppercase label with its own
 * padding. Any background or placement around the label is left to the caller.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renvavio.pos.data.api.TransaksiOnlineItemDto

internal class PlatformLabel(
    private val t: TransaksiOnlineItemDto
) {
    @Composable
    operator fun invoke() {
        // Uppercasing here makes the label read the same whatever casing the platform string
        // arrives in.
        androidx.compose.material3.Text(
            text = t.platform.uppercase(),
            modifier = androidx.compose.ui.Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = androidx.compose.ui.graphics.Color(0xFF0066FF),
            fontSize = 9.5.sp,
            fontWeight = androidx.compose.ui.text.font.FontWeight.Black
        )
    }
}
