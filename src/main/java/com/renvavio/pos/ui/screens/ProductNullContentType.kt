/*
 * A content-type function that returns null for every ProductDto, whatever its fields.
 */
package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.ProductDto

internal object ProductNullContentType : Function1<ProductDto, Nothing?> {
	override fun invoke(it: ProductDto): Nothing? = null
}
