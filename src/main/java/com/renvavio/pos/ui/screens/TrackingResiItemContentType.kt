package com.renvavio.pos.ui.screens

// Maps a lazy list index to the content type of the item at that position
internal class TrackingResiItemContentType(
  private val contentType: (TrackingPoItem) -> Any?,
  private val items: List<TrackingPoItem>,
) : ((Int) -> Any?) {
  /**
   * The index must be in 0 until items.size. A null result is allowed and groups those items
   * together.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
