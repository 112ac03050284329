package com.renvavio.pos.ui.screens

// Maps a list index to the key of the history entry at that position.
internal class CustomerHistoryKey(
  private val key: (Any?) -> Any,
  private val items: List<*>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any {
    // Throws IndexOutOfBoundsException outside items; key receives the element, not its index.
    return key(items[index])
  }
}
