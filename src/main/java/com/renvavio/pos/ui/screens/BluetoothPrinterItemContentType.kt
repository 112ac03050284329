/*
 * Turns a content-type function on items into a lookup by list index.
 */
package com.renvavio.pos.ui.screens

class BluetoothPrinterItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
