package com.renvavio.pos.ui.screens

/**
 * Gives every item a null content type, whatever the item is.
 */
object SupplierHistoryNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
