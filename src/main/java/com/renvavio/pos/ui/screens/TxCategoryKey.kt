/*
 * Resolves a list index to the key of the item at that index.
 */
package com.renvavio.pos.ui.screens

internal class TxCategoryKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items.get(index))
}
