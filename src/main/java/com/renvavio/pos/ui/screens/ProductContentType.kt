/*
 * Gets a product's content type by index: it reads items, then applies contentType, and an
 * out-of-range index throws.
 */
package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.ProductDto

internal class ProductContentType(private val contentType: Function1<ProductDto, Any?>, private val items: List<ProductDto>) : Function1<Int, Any?> {

	override fun invoke(index: Int): Any? = contentType(items[index])
}
