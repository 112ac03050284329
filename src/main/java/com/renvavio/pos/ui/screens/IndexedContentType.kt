package com.renvavio.pos.ui.screens

// Maps a list index to the content type of the item at that index.
class IndexedContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * Throws for an index outside items. The result may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
