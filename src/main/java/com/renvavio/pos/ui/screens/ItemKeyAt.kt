/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.renvavio.pos.ui.screens

class ItemKeyAt(
   private val key: (Any?) -> Any,
   private val items: List<Any?>
) : (Int) -> Any {
   override fun invoke(
      index: Int
   ): Any {
      return key(items[index])
   }
}
