/*
 * Saves the edited supplier, payment method and order account of one invoice through the generic
 * inbound post, using the update_info_utama action. The isUpdatingInfo flag is raised before the
 * request and lowered after it. On success, the matching history entry is patched in place and
 * refreshInboundData is called with the shared lists and loading flag. On failure, a toast shows
 * the error.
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

/**
 * Saves invoice main info (supplier, payment method, order account) to server.
 */
suspend fun saveStockInInfo(
    inv: InboundInvoice,
    viewModel: PosViewModel?,
    context: Context,
    invoiceHistoryList: SnapshotStateList<InboundInvoice>,
    isUpdatingInfo: MutableState<Boolean>,
    currentSupplier: MutableState<String>,
    currentPaymentMethod: MutableState<String>,
    currentAkunOrder: MutableState<String>,
    scope: CoroutineScope,
    db: AppDatabase,
    isLoadingHistory: MutableState<Boolean>,
    pendingPoList: SnapshotStateList<PendingPoDto>,
    validationPoList: SnapshotStateList<ValidationPoDto>,
    products: List<ProductDto>
) {
    isUpdatingInfo.value = true
    val payload = mapOf(
        "action" to "update_info_utama",
        "invoice_number" to inv.invoiceNumber,
        "supplier_name" to currentSupplier.value,
        "payment_method" to currentPaymentMethod.value,
        "akun_order" to currentAkunOrder.value
    )

    // With no view model the result is null, so the failure branch runs.
    val result = viewModel?.repository?.postInboundGeneric(payload)
    if (result?.isSuccess == true) {
        Toast.makeText(context, "Informasi utama berhasil disimpan!", Toast.LENGTH_SHORT).show()
        // Entries are matched by exact, case-sensitive invoice number. If no entry matches, the
        // list is not patched, but the refresh still runs.
        val idx = invoiceHistoryList.indexOfFirst { it.invoiceNumber == inv.invoiceNumber }
        if (idx != -1) {
            val updated = invoiceHistoryList[idx].copy(
                supplierName = currentSupplier.value,
                namaAkun = currentAkunOrder.value.takeIf { it.isNotBlank() },
                paymentMethod = currentPaymentMethod.value
            )
            invoiceHistoryList[idx] = updated
        }
        // The local patch comes first, so the edited values show before any reload completes.
        refreshInboundData(viewModel, scope, db, context, isLoadingHistory, invoiceHistoryList, pendingPoList, validationPoList, products)
    } else {
        // The toast shows the exception message when there is one. Otherwise, for example when
        // there is no view model, it falls back to a generic message.
        Toast.makeText(context, "Gagal: ${result?.exceptionOrNull()?.message ?: "Terjadi kesalahan"}", Toast.LENGTH_LONG).show()
    }
    // This is reached after both the success and the failure branch.
    isUpdatingInfo.value = false
}
