/*
 * Draws one bold category label showing the name and its count, with white text for the current
 * entry.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun CategoryCountLabel(
    cat: String,
    count: Int,
    isCurrent: Boolean
) {
    // For cat "Case" and count 4 the text reads "Case (4)"; entries that are not current use a
    // fixed ARGB color.
    Text(
        text = "$cat ($count)",
        color = if (isCurrent) Color.White else Color(0xFF334155),
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(12.dp)
    )
}
