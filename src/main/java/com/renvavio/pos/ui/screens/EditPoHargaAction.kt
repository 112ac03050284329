/*
 * Click handler that opens the price-edit modal for a pending PO, with a request copy of each of
 * its items.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState
import com.renvavio.pos.data.api.InboundPostItemRequest
import com.renvavio.pos.data.api.PendingPoDto

class EditPoHargaAction(private val po: PendingPoDto, private val activeModal: MutableState<InboundModal>) : () -> Unit {
    override fun invoke() {
        // Each copy keeps the item's product fields, quantity, cost and IMEI flag, and its final
        // list argument is always empty.
        activeModal.value = InboundModal.EditHargaPo(po.poNumber, po.items.map {
            InboundPostItemRequest(it.productId, it.productName, it.sku, it.qty, it.hargaModal, it.isImei, emptyList())
        })
    }
}
