package com.renvavio.pos.ui.screens

class ItemsIndexedContentType(
    val items: List<Any?>
) : (Int) -> Any? {
    // Every item shares the same (null) content type.
    override fun invoke(index: Int): Any? {
        // The value is unused, but the read still throws for an out-of-range index.
        items[index]
        return null
    }
}
