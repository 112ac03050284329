/*
 * Deletes one IMEI from an inbound invoice line. It posts the request through the view model's
 * repository and, only on success, mirrors the removal in local Compose state and reloads inbound
 * and initial data.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.renvavio.pos.data.api.PendingPoDto
import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.data.api.ValidationPoDto
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.ui.viewmodel.PosViewModel

import kotlinx.coroutines.CoroutineScope

suspend fun deleteImeiItem(
    inv: InboundInvoice, itm: InboundCartItem, imeiStr: String,
    viewModel: PosViewModel?, invoiceItems: SnapshotStateList<InboundCartItem>, itemCosts: androidx.compose.runtime.snapshots.SnapshotStateMap<Int, String>, context: Context, isDeletingImei: MutableState<Boolean>, scope: CoroutineScope, db: AppDatabase, isLoadingHistory: MutableState<Boolean>, invoiceHistoryList: SnapshotStateList<InboundInvoice>, pendingPoList: SnapshotStateList<PendingPoDto>, validationPoList: SnapshotStateList<ValidationPoDto>, products: List<ProductDto>, imeiToDelete: MutableState<Pair<InboundCartItem, String>?>
) {
    // This flag is raised before the suspending request and cleared after either outcome, together
    // with the pending selection.
    isDeletingImei.value = true
    val payload = mapOf("action" to "delete_imei_item", "invoice_number" to inv.invoiceNumber, "product_id" to itm.productId, "imei_sn" to imeiStr)
    // This is null when viewModel is null, and that case falls to the failure branch with the
    // fallback message.
    val res = viewModel?.repository?.postInboundGeneric(payload)
    
    if (res != null && res.isSuccess) {
        itm.imeis.remove(imeiStr)
        // Quantity is kept equal to the IMEI count; for example, three IMEIs minus one gives qty
        // 2.
        itm.qty = itm.imeis.size
        // A line with no IMEIs left is dropped, along with its cost entry keyed by product id.
        if (itm.qty <= 0) {
            invoiceItems.remove(itm); itemCosts.remove(itm.productId)
        }
        Toast.makeText(context, "IMEI $imeiStr berhasil dihapus!", Toast.LENGTH_SHORT).show()
        refreshInboundData(viewModel, scope, db, context, isLoadingHistory, invoiceHistoryList, pendingPoList, validationPoList, products)
        viewModel?.loadInitialData()
    } else {
        Toast.makeText(context, "Gagal: ${res?.exceptionOrNull()?.message ?: "Terjadi kesalahan"}", Toast.LENGTH_LONG).show()
    }
    isDeletingImei.value = false
    imeiToDelete.value = null
}
