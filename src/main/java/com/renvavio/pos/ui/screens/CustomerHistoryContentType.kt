package com.renvavio.pos.ui.screens

// Maps a list index to the content type of the history entry at that position.
internal class CustomerHistoryContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<*>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    // Throws IndexOutOfBoundsException outside items; contentType receives the element itself.
    return contentType(items[index])
  }
}
