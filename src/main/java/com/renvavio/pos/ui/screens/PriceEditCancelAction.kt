/*
 * Ends price editing by setting the shared isEditingPrice state to false.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState

internal class PriceEditCancelAction(
    private val isEditingPrice: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isEditingPrice.value = false
    }
}
