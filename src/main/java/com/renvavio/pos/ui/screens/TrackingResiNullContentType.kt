/*
 * Content-type function that returns null for every tracking PO item.
 */
package com.renvavio.pos.ui.screens

internal object TrackingResiNullContentType : ((TrackingPoItem) -> Any?) {
  override fun invoke(p1: TrackingPoItem): Nothing? = null
}
