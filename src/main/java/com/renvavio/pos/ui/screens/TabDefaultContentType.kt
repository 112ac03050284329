package com.renvavio.pos.ui.screens

/**
 * Gives every tab a null content type, so all tabs share one.
 */
object TabDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
