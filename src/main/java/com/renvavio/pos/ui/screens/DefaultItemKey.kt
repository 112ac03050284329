package com.renvavio.pos.ui.screens

/** Default content type for list items: none. */
object DefaultItemKey : (Any?) -> Nothing? {
    /**
     * Always null, so every item counts as one content type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
