/*
 * Turns a list index into a content type by passing that entry to contentType.
 */
package com.renvavio.pos.ui.screens

class SupplierListContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
