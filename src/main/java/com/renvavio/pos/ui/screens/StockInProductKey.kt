/*
 * Applies the key lambda to the product at a list index.
 */
package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.ProductDto

class StockInProductKey(private val key: (ProductDto) -> Any, private val items: List<ProductDto>) {
    operator fun invoke(index: Int): Any = key.invoke(items[index])
}
