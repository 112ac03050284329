/*
 * Returns the lambda's content type for the product at a given list index.
 */
package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.ProductDto

class StockInProductContentType(private val contentType: (ProductDto) -> Any?, private val items: List<ProductDto>) {
    operator fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
