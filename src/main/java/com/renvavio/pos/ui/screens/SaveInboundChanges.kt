/*
 * Sends the current inbound cart as a physical-validation post for an existing PO and, on success,
 * resets the form and reloads the inbound lists. A busy flag is raised before the request and
 * lowered afterwards whether the post succeeded, failed or threw, because every Exception is
 * caught and shown as a toast. Success depends on the Result returned through the view model's
 * repository, so a null view model yields no result and takes the failure branch.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast

import com.renvavio.pos.data.api.InboundPostItemRequest
import com.renvavio.pos.data.api.InboundPostRequest
import com.renvavio.pos.data.api.PendingPoDto
import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.data.api.ValidationPoDto
import com.renvavio.pos.ui.viewmodel.PosViewModel

import kotlinx.coroutines.CoroutineScope

suspend fun saveInboundChanges(
    inboundCart: androidx.compose.runtime.snapshots.SnapshotStateList<InboundCartItem>,
    viewModel: PosViewModel?,
    context: Context,
    isPostingInbound: androidx.compose.runtime.MutableState<Boolean>,
    poRefNumber: androidx.compose.runtime.MutableState<String>,
    selectedSupplier: androidx.compose.runtime.MutableState<String>,
    inputNamaAkun: androidx.compose.runtime.MutableState<String>,
    inboundCartPrefs: SharedPreferences,
    activeTabIndex: androidx.compose.runtime.MutableState<Int>,
    scope: CoroutineScope,
    db: com.renvavio.pos.data.local.AppDatabase,
    isLoadingHistory: androidx.compose.runtime.MutableState<Boolean>,
    invoiceHistoryList: androidx.compose.runtime.snapshots.SnapshotStateList<InboundInvoice>,
    pendingPoList: androidx.compose.runtime.snapshots.SnapshotStateList<PendingPoDto>,
    validationPoList: androidx.compose.runtime.snapshots.SnapshotStateList<ValidationPoDto>,
    products: List<ProductDto>,
    sweetAlertData: androidx.compose.runtime.MutableState<Pair<String, String>?>
) {
    isPostingInbound.value = true
    try {
        val items = inboundCart.map {
            // Cost is sent as zero here, so each line carries only identity, quantity and IMEI
            // data.
            InboundPostItemRequest(productId = it.productId, productName = it.name, sku = it.sku, qty = it.qty, hargaModal = 0.0, isImei = it.isImei, imeis = it.imeis)
        }
        val req = InboundPostRequest(
            action = "validasi_fisik",
            poNumber = poRefNumber.value,
            supplierName = selectedSupplier.value.ifBlank { "Bebas" },
            akunOrder = inputNamaAkun.value,
            items = items
        )
        val res = viewModel?.repository?.postInbound(req)
        if (res?.isSuccess == true) {
            // The PO number is captured before poRefNumber is cleared below, so the alert can
            // still name it.
            val poNo = poRefNumber.value
            inboundCart.clear()
            clearInboundCartFromPrefs(inboundCartPrefs)
            poRefNumber.value = ""
            inputNamaAkun.value = ""
            selectedSupplier.value = ""
            activeTabIndex.value = 2
            refreshInboundData(viewModel, scope, db, context, isLoadingHistory, invoiceHistoryList, pendingPoList, validationPoList, products)
            sweetAlertData.value = Pair("Perubahan Disimpan ✓", "Data antrean PO $poNo berhasil diperbarui & dikirim ke validasi Admin.")
        } else {
            // This branch runs on a failed Result or a null view model, and in the null case the
            // message suffix is empty.
            Toast.makeText(context, "Gagal simpan perubahan: ${res?.exceptionOrNull()?.message ?: ""}", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Terjadi kesalahan: ${e.message}", Toast.LENGTH_SHORT).show()
    }
    // This line runs on every path out of the try, so the posting flag cannot stay set after a
    // caught error.
    isPostingInbound.value = false
}
