/*
 * Applies the content-type function to the item at the given index.
 */
package com.renvavio.pos.ui.screens

internal class TxCategoryContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
