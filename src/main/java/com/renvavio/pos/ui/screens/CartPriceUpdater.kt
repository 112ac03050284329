/*
 * Sends a newly entered price to the view model as the custom price for this item's product id.
 */
package com.renvavio.pos.ui.screens

import com.renvavio.pos.ui.viewmodel.CartItem
import com.renvavio.pos.ui.viewmodel.PosViewModel

private class CartPriceUpdater(
    private val viewModel: PosViewModel,
    private val item: CartItem
) : (Double) -> Unit {
    override fun invoke(newPrice: Double) {
        viewModel.updateCartCustomPrice(item.product.id, newPrice)
    }
}
