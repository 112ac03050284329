/*
 * Turns an index into a content type by passing the item at that index to contentType.
 */
package com.renvavio.pos.ui.screens

class TrenOmsetItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = invoke((p1 as Number).toInt())

    fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
