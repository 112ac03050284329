/*
 * Content-type function that returns null for any item given.
 */
package com.renvavio.pos.ui.screens

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(index: Any?): Nothing? = null
}
