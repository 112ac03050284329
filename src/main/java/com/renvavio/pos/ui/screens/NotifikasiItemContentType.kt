package com.renvavio.pos.ui.screens

/** Maps a LazyColumn item index to the content type of the item at that index. */
class NotifikasiItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * A null from contentType is returned to the caller unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
