/*
 * Renders a category chip's text, switching its color and weight on the selection flag.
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
fun CategoryChipLabel(isSel: Boolean, catName: String) {
    // Selected chips get blue bold text and unselected ones slate normal text, with the same
    // padding inside the chip.
    Text(
        text = catName,
        color = if (isSel) Color(0xFF1D4ED8) else Color(0xFF475569),
        fontSize = 10.sp,
        fontWeight = if (isSel) FontWeight.Bold else FontWeight.Normal,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
    )
}
