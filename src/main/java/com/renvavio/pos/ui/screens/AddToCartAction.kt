/*
 * Handles a tap that adds a product to the cart, as an argument-free callable. An out-of-stock
 * product only gets a "Stok habis!" toast. An IMEI product is placed in showImeiPickerProduct
 * rather than added. Any other product goes straight to viewModel.addToCart, followed by a "Masuk
 * troli!" toast.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.ui.viewmodel.PosViewModel

internal class AddToCartAction(
    private val isOutOfStock: Boolean,
    private val isImeiProduct: Boolean,
    private val product: ProductDto,
    private val viewModel: PosViewModel,
    private val context: Context,
    private val showImeiPickerProduct: MutableState<ProductDto?>,
) : () -> Unit {
    override fun invoke() {
                    // The stock check comes before the IMEI check, so an out-of-stock IMEI product
                    // never sets the picker state.
                    if (!isOutOfStock) {
                        if (isImeiProduct) {
                            // The cart is not touched on this path; any UI observing this state
                            // sees the product and decides what follows.
                            showImeiPickerProduct.value = product
                        } else {
                            viewModel.addToCart(product)
                            Toast.makeText(context, "Masuk troli!", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(context, "Stok habis!", Toast.LENGTH_SHORT).show()
                    }
    }
}
