/*
 * Draws the product choices of a lazy list and turns a tap into a selection. The class indexes
 * into its items and wraps each one in a clickable surface. The surface's click comes from
 * ProductSelected and its body from ProductOptionContent. The three mutable states the class holds
 * belong to the caller: a tap writes the product, then a suggested cost text, then closes the
 * selector. A purchase cost of 12500.9 gives the text "12500", with no grouping, and a cost of 0
 * or less gives an empty field.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvavio.pos.data.api.ProductDto
import java.text.NumberFormat

/**
 * Renders one product row of a lazy list. Rows never show a selected state, and a click hands the
 * product to ProductSelected.
 */
internal class SusulanProductItemContent(private val items: List<ProductDto>, private val selectedSusulanProduct: MutableState<ProductDto?>, private val susulanCostText: MutableState<String>, private val showProductSelector: MutableState<Boolean>, private val isSuperuser: Boolean, private val rupiahFormat: NumberFormat) {

	@Composable
	operator fun invoke(scope: LazyItemScope, index: Int) {
	            val product = items[index]
	            // The click lambda is remembered per product, so recompositions reuse one instance
	            // while that row's product is unchanged.
	            Surface(
	                onClick = remember(product) { ProductSelected(product, selectedSusulanProduct, susulanCostText, showProductSelector) },
	                shape = RoundedCornerShape(8.dp),
	                color = Color(0xFFF8FAFC),
	                border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
	                modifier = Modifier.fillMaxWidth(),
	                content = ProductOptionContent(isSuperuser, product, rupiahFormat)
	            )
	
	        }
}

/** Picks the late item's product with its last cost as the suggestion, and closes the list. */
internal fun ProductSelected(product: ProductDto, selected: MutableState<ProductDto?>, costText: MutableState<String>, showSelector: MutableState<Boolean>): () -> Unit = {
    selected.value = product
    costText.value = if (product.purchaseCost > 0) product.purchaseCost.toLong().toString() else ""
    showSelector.value = false
}

/**
 * Returns the row's content slot; ProductRowContent takes the product before isSuperuser, the
 * reverse of this function's order.
 */
internal fun ProductOptionContent(isSuperuser: Boolean, product: ProductDto, fmt: NumberFormat): @Composable () -> Unit = { ProductRowContent(product, isSuperuser, fmt) }
