package com.renvavio.pos.ui.screens

/**
 * Gives every tab a null key, so none carries an explicit key.
 */
object TabDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
