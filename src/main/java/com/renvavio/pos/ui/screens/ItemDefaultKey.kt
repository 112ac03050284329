/*
 * Key function that maps any list item to null, whatever its value.
 */
package com.renvavio.pos.ui.screens

object ItemDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
