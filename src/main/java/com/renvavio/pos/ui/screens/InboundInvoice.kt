/*
 * Groups inbound cart items under one invoice with its supplier and payment details.
 */
package com.renvavio.pos.ui.screens

data class InboundInvoice(
    val invoiceNumber: String,
    val tanggal: String,
    val supplierName: String,
    val namaAkun: String?,
    val paymentMethod: String,
    var totalAmount: Double,
    val items: MutableList<InboundCartItem> = mutableListOf()
) {
    /**
     * Summed from the items on every read, so it follows later list changes; an empty list gives
     * 0.
     */
    val totalQty: Int
        get() = items.sumOf { it.qty }
}
