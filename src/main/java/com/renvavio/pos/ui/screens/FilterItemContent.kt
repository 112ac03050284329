/*
 * Draws only the text of one period filter chip; sel alone picks the text color, and the chip
 * around the label is not drawn here.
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

/** A period chip's label: white on the selected red chip, slate otherwise. */
@Composable
internal fun FilterItemContent(sel: Boolean, period: String) {
    // The padding sits on the text itself, so it sets the chip's size around the label.
    Text(
        text = period,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        color = if (sel) Color.White else Color(0xFF475569),
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}
