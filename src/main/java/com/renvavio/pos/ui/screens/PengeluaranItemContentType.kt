/*
 * Maps a lazy-list index to the content type of items[index].
 */
package com.renvavio.pos.ui.screens

internal class PengeluaranItemContentType(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
