package com.renvavio.pos.ui.screens

// Default content type for lazy list items: always null.
private object NullItemKey : Function1<Any?, Nothing?> {
    /**
     * Null puts every item in one shared content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
