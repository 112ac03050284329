/*
 * A key function that returns null for any argument and ignores its input.
 */
package com.renvavio.pos.ui.screens

object TrenOmsetItemKeyDefault : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? = null
}
