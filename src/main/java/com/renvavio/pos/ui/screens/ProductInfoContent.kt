/*
 * Draws one product row, with the name and SKU on the left and the formatted price and an optional
 * IMEI badge on the right. Callers build it with a product and a NumberFormat, then call invoke
 * from inside a composable context. It only reads the product and keeps no state of its own, so
 * recomposition simply redraws it from the same data.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.EditNotaProductDto
import java.text.NumberFormat

class ProductInfoContent(private val prod: EditNotaProductDto, private val rupiahFormat: NumberFormat) {
    @Composable
    fun invoke() {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
        ) {
            // weight(1f) gives this column all the width the price column leaves, so long names
            // wrap here and the price stays pinned to the right edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = androidx.compose.ui.Alignment.Start
            ) {
                // The name is bold and darker, and the SKU below it is smaller and muted, so the
                // name reads first.
                Text(text = prod.name, color = Color(0xFF0F172A), fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                Text(text = "SKU: ${prod.sku}", color = Color(0xFF64748B), fontSize = 10.sp)
            }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = androidx.compose.ui.Alignment.End
            ) {
                // The price is converted to Long before formatting, and rupiahFormat's locale
                // decides the grouping separators.
                Text(text = "Rp ${rupiahFormat.format(prod.price.toLong())}", color = Color(0xFF0066FF), fontSize = 12.5.sp, fontWeight = FontWeight.Black)
                // The badge appears only for products flagged isImei; other products show just the
                // price.
                if (prod.isImei) {
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color(0xFFEFF6FF)
                    ) {
                        Text(text = "IMEI", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color(0xFF0066FF), fontSize = 9.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }

    }
}
