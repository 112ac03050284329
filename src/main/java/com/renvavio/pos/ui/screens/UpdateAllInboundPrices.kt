/*
 * Sends every cost on an inbound invoice to the server in one update_semua_harga request, using
 * the edited cost wherever it parses. On success it reloads inbound history, purchase-order lists
 * and the view model's initial data, then closes the confirmation dialog. On failure it shows the
 * error and leaves the dialog open. The updating flag is set before the request and cleared after
 * either outcome.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.renvavio.pos.data.api.PendingPoDto
import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.data.api.ValidationPoDto
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.CoroutineScope

suspend fun updateAllInboundPrices(invoiceItems: SnapshotStateList<InboundCartItem>, inv: InboundInvoice, viewModel: PosViewModel?, context: Context, isUpdatingPricesState: MutableState<Boolean>, itemCosts: SnapshotStateMap<Int, String>, scope: CoroutineScope, db: AppDatabase, isLoadingHistoryState: MutableState<Boolean>, invoiceHistoryList: SnapshotStateList<InboundInvoice>, pendingPoList: SnapshotStateList<PendingPoDto>, validationPoList: SnapshotStateList<ValidationPoDto>, products: List<ProductDto>, showConfirmUpdatePricesDialogState: MutableState<Boolean>) {
    isUpdatingPricesState.value = true
    // Edited cost if it parses as a number, otherwise the item's current cost
    val itemsPayload = invoiceItems.map { mapOf(
        "product_id" to it.productId, 
        "new_cost" to (itemCosts[it.productId]?.toDoubleOrNull() ?: it.cost),
        "harga_modal" to (itemCosts[it.productId]?.toDoubleOrNull() ?: it.cost)
    ) }
    val payload = mapOf("action" to "update_semua_harga", "invoice_number" to inv.invoiceNumber, "items" to itemsPayload)
    // res is null when viewModel or its repository is null, which takes the failure branch with
    // the generic message.
    val res = viewModel?.repository?.postInboundGeneric(payload)
    if (res?.isSuccess == true) {
        Toast.makeText(context, "Semua harga modal barang berhasil diperbarui ke database!", Toast.LENGTH_SHORT).show()
        refreshInboundData(viewModel, scope, db, context, isLoadingHistoryState, invoiceHistoryList, pendingPoList, validationPoList, products)
        viewModel?.loadInitialData()
        // The dialog closes only here, so after a failure it stays open for another attempt.
        showConfirmUpdatePricesDialogState.value = false
    } else {
        Toast.makeText(context, "Gagal update harga: ${res?.exceptionOrNull()?.message ?: "Terjadi kesalahan"}", Toast.LENGTH_LONG).show()
    }
    // Reached after both branches, so the updating indicator always turns off once a result comes
    // back.
    isUpdatingPricesState.value = false
}
