/*
 * Records the chosen supplier name and closes the active modal in one step.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState

internal fun selectSupplierAndClose(
    supName: String,
    selectedSupplier: MutableState<String>,
    activeModal: MutableState<InboundModal>
) {
    selectedSupplier.value = supName
    activeModal.value = InboundModal.None
}
