/*
 * Maps a list index to the key computed from the product at that index.
 */
package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.ProductDto

internal class ProductKey(private val key: Function1<ProductDto, Any>, private val items: List<ProductDto>) : Function1<Int, Any> {

	override fun invoke(index: Int): Any = key(items[index])
}
