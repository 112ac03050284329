package com.renvavio.pos.ui.screens

// Default content type: every item maps to null.
object NullItemKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item gives the same null result.
     */
    override fun invoke(item: Any?): Any? = null
}
