/*
 * Renders one product row: the name on the left, two badges on the right whose colours follow IMEI
 * tracking and stock, and a detail line with the SKU, plus the purchase cost only for superusers
 * when it is positive. A blank barcode appears as "-", and cost formatting uses the supplied
 * NumberFormat.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renvavio.pos.data.api.ProductDto

import java.text.NumberFormat
import java.util.Locale

/**
 * The default formatter uses the Indonesian locale, which groups thousands with dots, e.g. 1500000
 * becomes "1.500.000"; it is created anew on each call that omits the argument.
 */
@Composable
fun ProductRowContent(prod: ProductDto, isSuperuser: Boolean, rupiahFormat: NumberFormat = NumberFormat.getNumberInstance(Locale("id", "ID"))) {
    Column(
        modifier = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Baris Produk
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the name take all width the badges leave, so long names wrap instead
            // of pushing the badges off the row.
            Text(
                text = prod.name,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Black,
                color = Color(0xFF0F172A),
                modifier = Modifier.weight(1f)
            )
            // Both badges sit in their own row with 4 dp spacing, kept at their natural width
            // beside the weighted name.
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Label Badge IMEI
                Surface(
                    color = if (prod.isImeiTracked) Color(0xFFEEF2FF) else Color(0xFFF1F5F9),
                    shape = RoundedCornerShape(4.dp),
                    border = BorderStroke(0.6.dp, if (prod.isImeiTracked) Color(0xFFC7D2FE) else Color(0xFFCBD5E1))
                ) {
                    ImeiBadge(prod)
                }

                // Any stock of zero or below picks the second colour pair, so out-of-stock and
                // negative counts look the same.
                Surface(
                    color = if (prod.stock > 0) Color(0xFFDCFCE7) else Color(0xFFFEE2E2),
                    shape = RoundedCornerShape(4.dp),
                    border = BorderStroke(0.6.dp, if (prod.stock > 0) Color(0xFFBBF7D0) else Color(0xFFFECACA))
                ) {
                    StockBadge(prod)
                }
            }
        }
        // Info Detail SKU & Modal (Opsional untuk superuser)
        Text(
            text = "SKU: ${prod.barcode.ifBlank { "-" }}" +
                    if (isSuperuser && prod.purchaseCost > 0) " · Modal: Rp ${rupiahFormat.format(prod.purchaseCost)}" else "",
            fontSize = 10.5.sp,
            color = Color(0xFF64748B)
        )
    }
}
