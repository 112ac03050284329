/*
 * Maps a list index to that item's content type via the given function.
 */
package com.renvavio.pos.ui.screens

class StaffListItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }
