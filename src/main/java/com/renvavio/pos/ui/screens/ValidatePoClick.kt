/*
 * Callable that sets the shared modal state to ValidatingPo, passing the whole PO object rather
 * than only its number.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState

import com.renvavio.pos.data.api.ValidationPoDto

internal class ValidatePoClick(
    private val po: ValidationPoDto,
    private val activeModal: MutableState<InboundModal>
) : () -> Unit {
    override fun invoke() {
        activeModal.value = InboundModal.ValidatingPo(po)
    }
}
