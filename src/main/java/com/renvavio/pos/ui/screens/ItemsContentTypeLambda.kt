package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.SupplierDto

class ItemsContentTypeLambda(
    private val contentType: (SupplierDto) -> Any?,
    private val items: List<SupplierDto>
) : (Int) -> Any? {
    /**
     * Maps a list index to that item's content type; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
