package com.renvavio.pos.ui.screens

/**
 * Gives every item a null key, whatever the item is.
 */
object SupplierHistoryNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
