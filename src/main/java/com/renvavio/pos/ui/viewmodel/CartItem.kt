/*
 * One cart line: a product, its quantity, an editable unit price and the selected IMEIs.
 */
package com.renvavio.pos.ui.viewmodel

import com.renvavio.pos.data.api.ProductDto

data class CartItem(
    val product: ProductDto,
    var qty: Int = 1,
    var customPrice: Double = product.sellingPrice,
    var selectedImeis: List<String> = emptyList()
) {
    val selectedImei: String? get() = selectedImeis.firstOrNull()
    /**
     * True when the product is IMEI-tracked or any IMEI has been picked.
     */
    val isImeiTracked: Boolean get() = product.isImeiTracked || selectedImeis.isNotEmpty()
}
