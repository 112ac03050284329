/*
 * Saves edited cost prices for one purchase order by posting an "update_harga_po" inbound request
 * through the view model's repository. On success it closes the modal, reloads the inbound lists
 * and shows a confirmation toast; otherwise it shows the error in a toast. isSavingPoPrice stays
 * true for the whole attempt.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.renvavio.pos.data.api.InboundPostItemRequest
import com.renvavio.pos.data.api.InboundPostRequest
import com.renvavio.pos.data.api.PendingPoDto
import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.data.api.ValidationPoDto
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.ui.viewmodel.PosViewModel

import kotlinx.coroutines.CoroutineScope

suspend fun updatePoPrice(
    targetItems: List<InboundPostItemRequest>, 
    targetPoNumber: String, 
    viewModel: PosViewModel?, 
    context: Context, 
    isSavingPoPrice: MutableState<Boolean>, 
    itemCosts: SnapshotStateMap<Int, String>, 
    activeModal: MutableState<InboundModal>, 
    scope: CoroutineScope, 
    db: AppDatabase, 
    isLoadingHistory: MutableState<Boolean>, 
    invoiceHistoryList: SnapshotStateList<InboundInvoice>, 
    pendingPoList: SnapshotStateList<PendingPoDto>, 
    validationPoList: SnapshotStateList<ValidationPoDto>, 
    products: List<ProductDto>
) {
    isSavingPoPrice.value = true
    try {
        val exactPriceMap = targetItems.mapIndexed { i, item -> item.productId.toString() to (itemCosts[i]?.toDoubleOrNull() ?: item.hargaModal) }.toMap()
        // itemCosts is keyed by list position, not product id: entry 0 of "12500" gives the first
        // item hargaModal 12500.0, while a missing or unparsable entry such as "12,5" keeps that
        // item's existing hargaModal.
        val updateReq = InboundPostRequest(
            action = "update_harga_po", 
            poNumber = targetPoNumber, 
            items = targetItems.mapIndexed { i, it -> it.copy(hargaModal = itemCosts[i]?.toDoubleOrNull() ?: it.hargaModal) }
        )
        
        // A null viewModel or repository leaves updateRes null, which falls into the failure
        // branch below.
        val updateRes = viewModel?.repository?.postInbound(updateReq)
        if (updateRes?.isSuccess == true) {
            activeModal.value = InboundModal.None
            refreshInboundData(viewModel, scope, db, context, isLoadingHistory, invoiceHistoryList, pendingPoList, validationPoList, products)
            Toast.makeText(context, "Harga modal PO $targetPoNumber berhasil diperbarui!", Toast.LENGTH_SHORT).show()
        } else {
            // With a null result or no exception message, the text after the colon is empty.
            Toast.makeText(context, "Gagal update harga: ${updateRes?.exceptionOrNull()?.message ?: ""}", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Terjadi kesalahan: ${e.message}", Toast.LENGTH_SHORT).show()
    }
    // Placed after the catch, so the flag also resets when an Exception was caught.
    isSavingPoPrice.value = false
}
