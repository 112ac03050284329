/*
 * Renders one product as a Compose row with a weighted left column for name and SKU, and an
 * optional cost on the right. The class itself implements a composable function type. An instance
 * can therefore be passed wherever a @Composable () -> Unit content lambda is expected, with its
 * inputs held as constructor fields.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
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

// Row showing a product's name, SKU and tracking type, plus its purchase cost for superusers
internal class StockInItemContent(
    private val isSuperuser: Boolean,
    private val prod: ProductDto,
    private val rupiahFormat: NumberFormat
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            Modifier
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column all remaining width, so the price keeps its natural
            // size at the right edge, and the name is cut to one line.
            Column(Modifier.weight(1f)) {
                Text(
                    text = prod.name,
                    color = Color(0xFF0F172A),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
                // For a tracked product with barcode 123 this reads "SKU: 123 · Multi IMEI", and
                // otherwise "Standar".
                Text(
                    text = "SKU: ${prod.barcode} · ${if (prod.isImeiTracked) "Multi IMEI" else "Standar"}",
                    color = Color(0xFF64748B),
                    fontSize = 10.sp
                )
            }
            // The cost is hidden for non-superusers and whenever it is zero or negative.
            if (isSuperuser && prod.purchaseCost > 0) {
                // toLong() drops the fraction toward zero before formatting, so a cost of 1500.9
                // is shown as the formatted value of 1500.
                Text(
                    text = "Rp ${rupiahFormat.format(prod.purchaseCost.toLong())}",
                    color = Color(0xFFDC2626),
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
