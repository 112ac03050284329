/*
 * Draws one product row of an index-based list as a clickable card with fixed colours. The product
 * at the index goes, with the superuser flag, to ProductRowContent. The click handler receives
 * that product and the shared target, cost-text and modal states.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvavio.pos.data.api.ProductDto

class StockInProductItemContent(
    private val items: List<ProductDto>,
    private val selectedProductTarget: MutableState<ProductDto?>,
    private val inputCostText: MutableState<String>,
    private val activeModal: MutableState<InboundModal>,
    private val isSuperuser: Boolean
) {
    @Composable
    operator fun invoke(index: Int) {
        // An index outside the list throws from List.get, so callers must pass indexes below
        // items.size.
        val prod = items[index]
        Surface(
            onClick = StockInProductSelectAction(prod, selectedProductTarget, inputCostText, activeModal),
            modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), color = Color(0xFFF8FAFC),
            border = BorderStroke(1.dp, Color(0xFFE2E8F0))
        ) {
            ProductRowContent(prod, isSuperuser)
        }
    }
}
