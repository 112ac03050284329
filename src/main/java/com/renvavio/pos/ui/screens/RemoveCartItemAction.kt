/*
 * Turns removal of the cart line at a fixed index into a () -> Unit callback.
 */
package com.renvavio.pos.ui.screens

import com.renvavio.pos.ui.viewmodel.PosViewModel

private class RemoveCartItemAction(
    private val viewModel: PosViewModel,
    private val idx: Int
) : () -> Unit {
    override fun invoke() {
        viewModel.removeCartItemByIndex(idx)
    }
}
