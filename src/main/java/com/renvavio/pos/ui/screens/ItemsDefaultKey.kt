/*
 * A function object that maps every item, null included, to a null key.
 */
package com.renvavio.pos.ui.screens

internal object ItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
