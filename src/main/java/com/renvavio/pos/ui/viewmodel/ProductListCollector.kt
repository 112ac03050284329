/*
 * Writes each non-empty product list emitted by a flow into PosViewModel's product state.
 */
package com.renvavio.pos.ui.viewmodel

import com.renvavio.pos.data.api.ProductDto

import kotlinx.coroutines.flow.FlowCollector

internal class ProductListCollector(private val viewModel: PosViewModel) : FlowCollector<List<ProductDto>> {
    override suspend fun emit(value: List<ProductDto>) {
        // Empty emissions are ignored, so the last stored list is kept.
        if (value.isNotEmpty()) {
            viewModel._productsList.value = value
        }
    }
}
