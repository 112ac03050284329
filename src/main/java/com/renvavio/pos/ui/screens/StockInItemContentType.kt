/*
 * Maps a lazy-list index to the content type its supplied lambda gives that invoice.
 */
package com.renvavio.pos.ui.screens

class StockInItemContentType(
    private val contentType: (item: InboundInvoice) -> Any?,
    private val items: List<InboundInvoice>
) {
    fun invoke(index: Int): Any? =
        contentType(items[index])
}
