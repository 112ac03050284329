package com.renvavio.pos.ui.screens

/**
 * Returns null for every item, so no item gets its own content type.
 */
object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
