/*
 * Maps a list index to the key the supplied lambda derives from that invoice.
 */
package com.renvavio.pos.ui.screens

class StockInItemKey(
    private val key: (item: InboundInvoice) -> Any,
    private val items: List<InboundInvoice>
) {
    fun invoke(index: Int): Any =
        key(items[index])
}
