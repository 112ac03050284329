/*
 * Withdraws a posted inbound invoice by sending a "hapus_invoice" action keyed by its invoice
 * number. It then closes the modal, reloads the inbound lists and the view model's initial data,
 * and shows a long toast whose success text reports a cash refund.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.renvavio.pos.data.api.InboundPostRequest
import com.renvavio.pos.data.api.PendingPoDto
import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.data.api.ValidationPoDto
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.CoroutineScope

suspend fun deleteInvoice(
    targetInv: InboundInvoice,
    viewModel: PosViewModel?,
    context: Context,
    activeModal: MutableState<InboundModal>,
    scope: CoroutineScope,
    db: AppDatabase,
    isLoadingHistory: MutableState<Boolean>,
    invoiceHistoryList: SnapshotStateList<InboundInvoice>,
    pendingPoList: SnapshotStateList<PendingPoDto>,
    validationPoList: SnapshotStateList<ValidationPoDto>,
    products: List<ProductDto>
) {
    val delPayload = InboundPostRequest(action = "hapus_invoice", invoiceNumber = targetInv.invoiceNumber)
    // A null viewModel or repository leaves delRes null, so the outcome falls to the failure
    // toast.
    val delRes = viewModel?.repository?.postInbound(delPayload)

    activeModal.value = InboundModal.None
    refreshInboundData(
        viewModel,
        scope,
        db,
        context,
        isLoadingHistory,
        invoiceHistoryList,
        pendingPoList,
        validationPoList,
        products
    )
    // This runs after the inbound refresh whether or not the deletion succeeded, so the rest of
    // the view model's data is reloaded as well.
    viewModel?.loadInitialData()

    if (delRes?.isSuccess == true) {
        Toast.makeText(context, "Invoice ${targetInv.invoiceNumber} berhasil ditarik & Kas di-refund.", Toast.LENGTH_LONG).show()
    } else {
        val errMsg = delRes?.exceptionOrNull()?.message ?: ""
        Toast.makeText(context, "Gagal membatalkan invoice: $errMsg", Toast.LENGTH_LONG).show()
    }
}
