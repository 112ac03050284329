/*
 * Cancels a draft purchase order on the server by posting a "batal_po" action with the PO number
 * through the view model's repository. It then closes the inbound modal, reloads the history,
 * pending and validation lists through refreshInboundData, and reports the result in a short
 * toast.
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

/**
 * Closing the modal and refreshing happen whatever the result, so the lists reload even when
 * cancelling fails. A toast tells which of the two it was.
 */
suspend fun cancelPoDraft(
    targetPo: String,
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
    val delPayload = InboundPostRequest(action = "batal_po", poNumber = targetPo)
    // When viewModel or its repository is null, the call is skipped and delRes is null, which
    // later counts as a failure with an empty error text.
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
    // Comparing with true sends a null result into the failure branch.
    if (delRes?.isSuccess == true) {
        Toast.makeText(context, "Draft PO $targetPo dibatalkan.", Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(context, "Gagal membatalkan PO: ${delRes?.exceptionOrNull()?.message ?: ""}", Toast.LENGTH_SHORT).show()
    }
}
