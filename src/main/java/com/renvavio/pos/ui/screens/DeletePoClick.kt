/*
 * Callable that sets the shared modal state to DeletePoConfirm for this PO's number, so the
 * matching dialog can react.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState

import com.renvavio.pos.data.api.ValidationPoDto

internal class DeletePoClick(
    private val po: ValidationPoDto,
    private val activeModal: MutableState<InboundModal>
) : () -> Unit {
    override fun invoke() {
        activeModal.value = InboundModal.DeletePoConfirm(po.poNumber)
    }
}
