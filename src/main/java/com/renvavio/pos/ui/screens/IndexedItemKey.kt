package com.renvavio.pos.ui.screens

// Maps a list index to the key of the item at that index.
class IndexedItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * Throws for an index outside items. The key must be non-null.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
