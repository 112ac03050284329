/*
 * Maps a list index to its section item's key; the index must be in range.
 */
package com.renvavio.pos.ui.screens

class StaffListSectionKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any { override fun invoke(index: Int): Any = key(items[index]) }
