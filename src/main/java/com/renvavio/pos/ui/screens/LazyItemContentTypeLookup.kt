/*
 * Maps a list index to contentType's result for the item there; out-of-range indexes throw.
 */
package com.renvavio.pos.ui.screens

private class LazyItemContentTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>
) : Function1<Int, Any?> {
    public override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
