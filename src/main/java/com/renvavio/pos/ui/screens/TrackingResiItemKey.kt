package com.renvavio.pos.ui.screens

// Maps a lazy list index to the key of the item at that position
internal class TrackingResiItemKey(
  private val key: (TrackingPoItem) -> Any,
  private val items: List<TrackingPoItem>,
) : ((Int) -> Any) {
  /**
   * The index must be in 0 until items.size. Compose lazy lists reject duplicate keys, so each key
   * must be unique.
   */
  override fun invoke(index: Int): Any = key(items[index])
}
