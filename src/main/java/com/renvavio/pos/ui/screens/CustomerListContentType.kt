package com.renvavio.pos.ui.screens

// Maps a list index to the content type of the customer at that position.
internal class CustomerListContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<*>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    // Throws IndexOutOfBoundsException if index is outside items; the lambda receives the element,
    // not the index.
    return contentType(items[index])
  }
}
