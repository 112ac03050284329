/*
 * Adapts an item-based key function to index lookup into items.
 */
package com.renvavio.pos.ui.screens

class TabKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
