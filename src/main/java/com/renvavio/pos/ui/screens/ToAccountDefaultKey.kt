/*
 * A key function that ignores its argument and returns null, shared through INSTANCE.
 */
package com.renvavio.pos.ui.screens

class ToAccountDefaultKey : Function1<Any?, Any?> {

    override fun invoke(it: Any?): Any? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = ToAccountDefaultKey()
    }
}
