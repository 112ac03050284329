/*
 * Draws one supplier history entry as a white, bordered, rounded card inside a lazy list. The
 * entry at the given index supplies a two-line title, a quantity chip, an optional SKU chip and,
 * when showPrice is set, a purchase cost chip formatted with rupiahFormat. Because invoke is an
 * operator extension on LazyItemScope, an instance can be called directly as the item content for
 * each index, reading its data from the items list it holds.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.renvavio.pos.data.api.SupplierHistoryItemDto
import com.renvavio.pos.ui.theme.POS_TEXT
import java.text.NumberFormat

class SupplierHistoryItem(
    private val items: List<SupplierHistoryItemDto>,
    private val showPrice: Boolean,
    private val rupiahFormat: NumberFormat,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or the list lookup throws.
        val product = items[index]
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = Color.White,
            border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
        ) {
            Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Title falls back from the product name to SKU, then to "Produk".
                Text(product.productName.ifBlank { product.sku ?: "Produk" }, fontWeight = FontWeight.Black, color = POS_TEXT, maxLines = 2)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A missing quantity prints as 1, so a null qty shows "Qty: 1".
                    Chip("Qty: ${product.qty ?: "1"}")
                    // The SKU chip appears only when sku is not null, so a null SKU leaves just
                    // the quantity chip and, optionally, the price chip.
                    product.sku?.let { Chip(it) }
                    // When showPrice is false the price chip is left out.
                    if (showPrice) Chip(rupiahFormat.format(product.purchaseCost), Color(0xFF5B3DF5), Color(0xFFECE8FF))
                }
            }
        }
    }
}
