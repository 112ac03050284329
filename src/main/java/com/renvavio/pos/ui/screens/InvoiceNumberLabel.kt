/*
 * Shows a supplier history item's invoice number as a compact blue monospace tag prefixed with
 * "#".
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

import com.renvavio.pos.data.api.SupplierHistoryItemDto

@Composable
fun InvoiceNumberLabel(item: SupplierHistoryItemDto) {
    // The padding, colour and font are fixed on this Text, and the function takes no modifier, so
    // callers cannot change them.
    Text(
        text = "#${item.invoiceNumber}",
        color = Color(0xFF0066FF),
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
    )
}
