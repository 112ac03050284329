/*
 * Renders one transaction record from a string-keyed map as three rows: document number and date,
 * product and quantity, then party name and total. Each field tries several alternative keys and
 * takes the first non-null value, so records that use different key names still render with the
 * same layout.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import java.text.NumberFormat

@Composable
fun TransaksiRow(row: Map<String, Any?>, rupiahFormat: NumberFormat) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // The Elvis chain picks the first non-null value. A key that is absent or holds null
            // falls through, and if none match the text is empty.
            val invoiceNum = (row["no_nota"] ?: row["no_po"] ?: row["no_invoice"] ?: "").toString()
            Text(invoiceNum, color = Color(0xFF0066FF), fontSize = 12.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
            val tgl = (row["tanggal"] ?: row["tgl_order"] ?: row["tanggal_terima"] ?: "").toString()
            Text(tgl, color = Color(0xFF64748B), fontSize = 10.5.sp)
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            val produk = (row["nama_produk"] ?: "-").toString()
            Text(produk, color = Color(0xFF0F172A), fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // A missing quantity shows as 1, not as empty text.
            val qty = (row["qty"] ?: row["qty_order"] ?: row["qty_diterima"] ?: "1").toString()
            Text("Qty: $qty", color = Color(0xFF475569), fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            val pelanggan = (row["nama_pelanggan"] ?: row["supplier"] ?: "").toString()
            Text(pelanggan, color = Color(0xFF64748B), fontSize = 10.5.sp)
            // The total may arrive as a number or as a string. Text that cannot be parsed, such as
            // "abc", becomes 0.0 and shows as Rp 0.
            val total = (row["total_nota"] ?: row["total_nilai_po"] ?: row["total_nilai"] ?: 0).toString().toDoubleOrNull() ?: 0.0
            // toLong drops the fraction, so 1500.75 is formatted as 1500 before rupiahFormat
            // groups the digits.
            Text("Rp ${rupiahFormat.format(total.toLong())}", color = Color(0xFF166534), fontSize = 12.sp, fontWeight = FontWeight.Black)
        }
    }
}
