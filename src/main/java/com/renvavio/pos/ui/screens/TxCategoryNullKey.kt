/*
 * A constant key function that returns null whatever argument is passed.
 */
package com.renvavio.pos.ui.screens

internal object TxCategoryNullKey : Function1<Any?, Void?> {
    public override operator fun invoke(p1: Any?): Void? = null
}
