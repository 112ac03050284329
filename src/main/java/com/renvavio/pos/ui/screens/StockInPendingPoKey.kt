/*
 * Maps an index to a key computed from both that index and the pending PO stored at it.
 */
package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.PendingPoDto

class StockInPendingPoKey(
    private val key: (index: Int, item: PendingPoDto) -> Any,
    private val items: List<PendingPoDto>
) {
    fun invoke(index: Int): Any =
        key(index, items[index])
}
