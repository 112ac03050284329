/*
 * Function that ignores its argument and always returns null.
 */
package com.renvavio.pos.ui.screens

internal object NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
