/*
 * Builds a row's list key by passing its index and cart item to the key function.
 */
package com.renvavio.pos.ui.screens

import com.renvavio.pos.ui.viewmodel.CartItem

internal class CartItemKeys(
    private val key: Function2<Int, CartItem, Any>,
    private val items: List<CartItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
