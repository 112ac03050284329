/*
 * Deletes one line item from an inbound invoice on the server through the view model's repository.
 * On success it removes the item from the Compose state, reloads inbound history, purchase-order
 * lists and the view model's initial data, and shows a toast. On failure it shows the error
 * instead.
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

suspend fun deleteInboundItem(inv: InboundInvoice, itm: InboundCartItem, viewModel: PosViewModel?, invoiceItems: SnapshotStateList<InboundCartItem>, itemCosts: SnapshotStateMap<Int, String>, context: Context, isDeletingItemState: MutableState<Boolean>, scope: CoroutineScope, db: AppDatabase, isLoadingHistoryState: MutableState<Boolean>, invoiceHistoryList: SnapshotStateList<InboundInvoice>, pendingPoList: SnapshotStateList<PendingPoDto>, validationPoList: SnapshotStateList<ValidationPoDto>, products: List<ProductDto>, itemToDeleteState: MutableState<InboundCartItem?>) {
    isDeletingItemState.value = true
    val payload = mapOf("action" to "delete_item", "invoice_number" to inv.invoiceNumber, "product_id" to itm.productId, "detail_id" to itm.productId)
    val res = viewModel?.repository?.postInboundGeneric(payload)
    // res is null when viewModel or its repository is null, so that case falls into the failure
    // branch with the generic message.
    if (res?.isSuccess == true) {
        // itemCosts is keyed by product id, so the removed item's edited cost is dropped along
        // with it.
        invoiceItems.remove(itm); itemCosts.remove(itm.productId)
        Toast.makeText(context, "Produk ${itm.name} berhasil dihapus dari invoice!", Toast.LENGTH_SHORT).show()
        refreshInboundData(viewModel, scope, db, context, isLoadingHistoryState, invoiceHistoryList, pendingPoList, validationPoList, products)
        viewModel?.loadInitialData()
    } else {
        val msg = res?.exceptionOrNull()?.message ?: "Terjadi kesalahan"
        Toast.makeText(context, "Gagal: $msg", Toast.LENGTH_LONG).show()
    }
    // Runs after either branch, ending the busy state and clearing the item chosen for deletion.
    isDeletingItemState.value = false; itemToDeleteState.value = null
}
