/*
 * Starts price editing by setting the shared isEditingPrice state to true.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState

internal class PriceEditStartAction(
    private val isEditingPrice: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isEditingPrice.value = true
    }
}
