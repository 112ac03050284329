/*
 * Adapts a two-argument key function into an index-only lookup over items.
 */
package com.renvavio.pos.ui.screens

class ItemsIndexedKey(
    val key: (Int, Any?) -> Any,
    val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
