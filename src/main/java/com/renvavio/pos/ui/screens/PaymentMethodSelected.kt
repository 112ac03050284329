package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Click handler that picks this payment method for the invoice and closes the selector.
 */
internal class PaymentMethodSelected(
    private val method: String,
    private val currentPaymentMethod: MutableState<String>,
    private val showPaymentSelector: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        currentPaymentMethod.value = method
        showPaymentSelector.value = false
    }
}
