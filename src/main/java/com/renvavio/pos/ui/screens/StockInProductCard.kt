/*
 * Renders a product summary card for stock intake: a header row with the product name and two
 * colored badges, then a line with the barcode and, for superusers only, the purchase cost. Badge
 * colors switch on IMEI tracking and on whether stock is above zero, while ImeiBadge and
 * StockBadge draw the contents inside those surfaces.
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

@Composable
fun StockInProductCard(prod: com.renvavio.pos.data.api.ProductDto, isSuperuser: Boolean) {
    Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the name all width the badges leave, keeping the badges against the
            // right edge.
            Text(prod.name, color = Color(0xFF0F172A), fontWeight = FontWeight.Black, fontSize = 12.5.sp, modifier = Modifier.weight(1f))
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                Surface(shape = RoundedCornerShape(4.dp), color = if (prod.isImeiTracked) Color(0xFFEEF2FF) else Color(0xFFF1F5F9), border = BorderStroke(0.6.dp, if (prod.isImeiTracked) Color(0xFFC7D2FE) else Color(0xFFCBD5E1))) {
                    ImeiBadge(prod)
                }
                // Only stock above zero gets the green palette, so a stock of 1 is green while 0
                // or any negative count is red.
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = if (prod.stock > 0) Color(0xFFDCFCE7) else Color(0xFFFEE2E2),
                    border = BorderStroke(0.6.dp, if (prod.stock > 0) Color(0xFFBBF7D0) else Color(0xFFFECACA))
                ) {
                    StockBadge(prod)
                }
            }
        }
        // Whitespace-only barcodes count as blank too, so they show "-".
        val sText: String = if (prod.barcode.isBlank()) "-" else prod.barcode
        // toLong truncates any fraction before formatThousands receives the digit string, so a
        // cost of 12500.9 is passed as "12500".
        val suffix = if (isSuperuser) " · Modal: Rp ${formatThousands(prod.purchaseCost.toLong().toString())}" else ""
        Text("SKU: $sText$suffix", color = Color(0xFF64748B), fontSize = 10.5.sp)
    }
}
