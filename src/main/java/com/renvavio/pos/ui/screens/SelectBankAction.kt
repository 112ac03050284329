/*
 * Stores the chosen bank into the shared payment-bank state and closes the modal; as a () -> Unit
 * it can be passed directly as a click callback.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState

class SelectBankAction(
    private val bank: String,
    private val selectedPaymentBank: MutableState<String>,
    private val activeModal: MutableState<InboundModal>
) : () -> Unit {
    override fun invoke() = selectBank()
    fun selectBank() {
        selectedPaymentBank.value = bank
        activeModal.value = InboundModal.None
    }
}
