package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.PendingPoDto

class StockInPendingPoContentType(
    private val items: List<PendingPoDto>
) {
    fun invoke(index: Int): Any? {
        // The item is still read so an out-of-range index fails here
        items[index]
        // Every row gets null, so all rows share one content type.
        return null
    }
}
