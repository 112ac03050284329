/*
 * Shows one customer history entry's receipt number, prefixed with '#', as a single padded bold
 * blue monospace Text.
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
import com.renvavio.pos.data.api.CustomerHistoryItemDto

/** Receipt number in bold blue monospace text */
@Composable
internal fun ReceiptNumberText(
    dto: CustomerHistoryItemDto
) {
    // receiptNo is placed through a string template, so a receiptNo of 1042 renders as "#1042".
    Text(
        text = "#${dto.receiptNo}",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = Color(0xFF0066FF),
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace
    )
}
