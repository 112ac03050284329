/*
 * Callable that sets the shared modal state to EditHargaPo for this PO. Each item is copied into
 * an InboundPostItemRequest, and its scanned IMEIs are split out of their comma-separated string.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState

import com.renvavio.pos.data.api.InboundPostItemRequest
import com.renvavio.pos.data.api.ValidationPoDto

internal class EditHargaPoClick(
    private val po: ValidationPoDto,
    private val activeModal: MutableState<InboundModal>
) : () -> Unit {
    override fun invoke() {
        activeModal.value = InboundModal.EditHargaPo(po.poNumber, po.items.map { item ->
            InboundPostItemRequest(
                productId         = item.productId,
                productName       = item.productName,
                sku               = item.sku,
                qty               = item.qty,
                hargaModal        = item.hargaModal,
                isImei            = item.isImei,
                imeis             = if (item.scannedImeis.isNotBlank())
                        item.scannedImeis.split(",").map { it.trim() } else emptyList()
            )
        })
    }
}
