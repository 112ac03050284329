/*
 * Behaves like ItemsNoKey: any input, including null, yields null.
 */
package com.renvavio.pos.ui.screens

object ItemsNoKeyAlt : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
