/*
 * Turns an index into a list key by passing the item at that index to key.
 */
package com.renvavio.pos.ui.screens

class TrenOmsetItemKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = invoke((p1 as Number).toInt())

    fun invoke(index: Int): Any? = key.invoke(items[index])
}
