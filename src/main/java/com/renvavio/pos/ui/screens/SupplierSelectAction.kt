/*
 * A reusable click handler: invoking it selects the stored supplier name and then closes the
 * supplier selector.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState

internal class SupplierSelectAction(
    private val supName: String,
    private val currentSupplier: MutableState<String>,
    private val showSupplierSelector: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        currentSupplier.value = supName
        showSupplierSelector.value = false
    }
}
