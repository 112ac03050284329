/*
 * Turns a list index into a key by passing that entry to key.
 */
package com.renvavio.pos.ui.screens

class SupplierHistoryKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
