/*
 * Maps a list index to the key of the item at that index.
 */
package com.renvavio.pos.ui.screens

class TransaksiItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any { override fun invoke(index: Int) = key(items[index]) }
