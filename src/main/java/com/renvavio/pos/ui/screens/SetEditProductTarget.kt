/*
 * A no-argument callback object that, when invoked, makes its captured product the current edit
 * target.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState
import com.renvavio.pos.data.api.ProductDto

internal class SetEditProductTarget(
    private val product: ProductDto,
    private val editProductTarget: MutableState<ProductDto?>
) : () -> Unit {
    override fun invoke() {
        editProductTarget.value = product
    }
}
