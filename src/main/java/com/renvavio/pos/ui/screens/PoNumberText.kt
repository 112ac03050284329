/*
 * Shows a PO number as small, bold, white monospaced text with a little padding. It draws no
 * background of its own, so the caller must put a darker surface behind it for the white text to
 * be readable.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renvavio.pos.data.api.ValidationPoDto

@Composable
internal fun PoNumberText(po: ValidationPoDto) {
    Text(
        po.poNumber,
        modifier = Modifier
            .padding(horizontal = 8.dp, vertical = 3.dp),
        color = Color.White,
        fontSize = 11.5.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace
    )
}
