/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.renvavio.pos.ui.screens

internal object ProductListDefaultContentType : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
