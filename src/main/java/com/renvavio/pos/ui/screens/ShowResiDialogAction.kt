/*
 * Prepares and opens the receipt-number dialog for one online transaction by copying its values
 * into shared Compose states.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState

import com.renvavio.pos.data.api.TransaksiOnlineItemDto

internal class ShowResiDialogAction(
    private val dto: TransaksiOnlineItemDto,
    private val targetSaleIdState: MutableState<Int?>,
    private val targetReceiptNoState: MutableState<String>,
    private val inputResiState: MutableState<String>,
    private val inputKurirState: MutableState<String>,
    private val showResiDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        targetSaleIdState.value = dto.id
        targetReceiptNoState.value = dto.receiptNo
        inputResiState.value = dto.noResi
        // A blank courier falls back to "J&T Express"; the dialog flag is set last, after every
        // input is filled.
        inputKurirState.value = dto.kurir.ifBlank { "J&T Express" }
        showResiDialogState.value = true
    }
}
