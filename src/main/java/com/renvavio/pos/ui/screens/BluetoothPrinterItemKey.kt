/*
 * Turns a key function on items into a key lookup by list index.
 */
package com.renvavio.pos.ui.screens

class BluetoothPrinterItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
