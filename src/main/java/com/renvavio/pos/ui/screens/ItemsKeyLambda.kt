/*
 * Generic index-to-key adapter; items[index] must exist, or the lookup throws.
 */
package com.renvavio.pos.ui.screens

class ItemsKeyLambda<T : Any>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
