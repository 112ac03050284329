/*
 * Generic form: looks up items[index] and returns contentType applied to that item.
 */
package com.renvavio.pos.ui.screens

class ItemsContentTypeLambda<T : Any>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
