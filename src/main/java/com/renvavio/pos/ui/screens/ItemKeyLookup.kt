/*
 * Turns a list index into the key function's result for the item there.
 */
package com.renvavio.pos.ui.screens

private class ItemKeyLookup(private val key: Function1<Any?, Any>, private val items: List<*>) :
    Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items.get(index))
    }
}
