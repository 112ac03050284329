/*
 * Callable that applies a product choice by storing the product, prefilling the price input with
 * the product price as a Long string, and closing the selection dialog.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState
import com.renvavio.pos.data.api.EditNotaProductDto

class ProductSelectAction(private val prod: EditNotaProductDto,
                          private val selectedProduct: MutableState<EditNotaProductDto?>,
                          private val inputPrice: MutableState<String>,
                          private val selectedImei: MutableState<String>,
                          private val showProductSelectDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        selectedProduct.value = prod
        inputPrice.value = prod.price.toLong().toString()
        // The earlier IMEI is cleared so a serial picked for a previous product never stays
        // attached to the new one.
        selectedImei.value = ""
        showProductSelectDialog.value = false
    }

}
