/*
 * Renders one QRIS transaction as a row. A weighted left column takes the remaining width and
 * shows the receipt number above a "customer · date" line. The right column is end-aligned and
 * shows the formatted amount above the status. The caller supplies the NumberFormat, so the
 * grouping of the amount follows whatever locale that formatter was built with.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.QrisTransactionDto
import java.text.NumberFormat

/** One QRIS payment: receipt number, customer and date on the left, amount and status on the right. */
@Composable
internal fun QrisTransactionContent(tr: QrisTransactionDto, rupiahFormat: NumberFormat) {
    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(tr.receiptNo, color = Color(0xFF0F172A), fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
            Text("${tr.customerName} · ${tr.tanggal}", color = Color(0xFF64748B), fontSize = 11.sp)
        }
        Column(horizontalAlignment = Alignment.End) {
            // The amount is converted with toLong before formatting, so no decimal digits are
            // printed. A fractional value is truncated toward zero, so 1500.9 prints as 1500
            // before grouping.
            Text("Rp ${rupiahFormat.format(tr.totalAmount.toLong())}", color = Color(0xFF0F172A), fontSize = 12.sp, fontWeight = FontWeight.Black)
            // Only the exact, case-sensitive status "Lunas" gets the first color. Any other value,
            // including "lunas" or an empty string, gets the second.
            Text(tr.status, color = if (tr.status == "Lunas") Color(0xFF16A34A) else Color(0xFFD97706), fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
    }
}
