/*
 * Click handler that opens the delete confirmation modal for a pending PO, keyed by its PO number.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState
import com.renvavio.pos.data.api.PendingPoDto

class DeletePoAction(private val po: PendingPoDto, private val activeModal: MutableState<InboundModal>) : () -> Unit {
    override fun invoke() {
        activeModal.value = InboundModal.DeletePoConfirm(po.poNumber)
    }
}
