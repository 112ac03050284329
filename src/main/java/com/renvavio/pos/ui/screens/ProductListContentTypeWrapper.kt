/*
 * Turns a per-item content-type function into one indexed by position in items.
 */
package com.renvavio.pos.ui.screens

internal class ProductListContentTypeWrapper(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
