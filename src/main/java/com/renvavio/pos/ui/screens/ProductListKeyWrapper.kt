/*
 * Turns a per-item key function into one taking an index into items.
 */
package com.renvavio.pos.ui.screens

internal class ProductListKeyWrapper(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
