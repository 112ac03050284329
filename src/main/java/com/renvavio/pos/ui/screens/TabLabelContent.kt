/*
 * Renders a tab's label text, choosing its weight and color from whether the tab is selected.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class TabLabelContent(
    private val isSel: Boolean,
    private val tLabel: String
) {
    @Composable
    operator fun invoke() {
        // Both the weight and the color come from the single isSel flag. A selected tab is
        // therefore always bold white, and an unselected one is always medium-weight slate gray.
        val weight = if (isSel) androidx.compose.ui.text.font.FontWeight.Bold else androidx.compose.ui.text.font.FontWeight.Medium
        val color = if (isSel) androidx.compose.ui.graphics.Color.White else androidx.compose.ui.graphics.Color(0xFF475569)
        // The padding sits on the text itself, so it sets the label's spacing inside the tab.
        Text(
            text = tLabel,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            color = color,
            fontSize = 11.5.sp,
            fontWeight = weight
        )
    }
}
