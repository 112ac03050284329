package com.renvavio.pos.ui.screens

/**
 * Always returns null, so lazy-list items keep index-based keys.
 */
internal object NullItemKey : (Any?) -> Nothing? {
    override operator fun invoke(p1: Any?) = null as Nothing?
}
