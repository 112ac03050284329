package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState
import com.renvavio.pos.data.api.ProductDto

/** Picks a catalogue product for the inbound line being entered; its last cost is the suggestion. */
class StockInProductSelectAction(
    private val prod: ProductDto,
    private val selectedProductTarget: MutableState<ProductDto?>,
    private val inputCostText: MutableState<String>,
    private val activeModal: MutableState<InboundModal>
) : () -> Unit {
    override fun invoke() {
        selectedProductTarget.value = prod
        inputCostText.value = if (prod.purchaseCost > 0) prod.purchaseCost.toLong().toString() else ""
        activeModal.value = InboundModal.None
    }
}
