/*
 * Turns a list index into a non-null key by applying key to that supplier.
 */
package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.SupplierDto

class ItemsKeyAlt(
    private val key: (SupplierDto) -> Any,
    private val items: List<SupplierDto>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
