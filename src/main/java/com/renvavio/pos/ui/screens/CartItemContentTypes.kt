/*
 * Returns null as the content type for every cart row, after indexing the list.
 */
package com.renvavio.pos.ui.screens

import com.renvavio.pos.ui.viewmodel.CartItem

internal class CartItemContentTypes(
    private val items: List<CartItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let { null }
}
