/*
 * Posts the inbound cart as a draft purchase order with per-line cost, supplier, account, payment
 * source and total. On success it clears the cart and its saved copy, readies a fresh invoice
 * number and reloads the inbound lists. A busy flag brackets the whole call, and any caught
 * Exception or failed Result ends in a toast while the cart stays intact. The request goes through
 * the view model's repository, so a null view model is treated as a failure.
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

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope

suspend fun saveInboundDraftPo(
    inboundCart: androidx.compose.runtime.snapshots.SnapshotStateList<InboundCartItem>,
    totalInboundCost: Double,
    viewModel: PosViewModel?,
    context: Context,
    isPostingInbound: androidx.compose.runtime.MutableState<Boolean>,
    invoiceNumberInput: androidx.compose.runtime.MutableState<String>,
    selectedSupplier: androidx.compose.runtime.MutableState<String>,
    inputNamaAkun: androidx.compose.runtime.MutableState<String>,
    selectedPaymentBank: androidx.compose.runtime.MutableState<String>,
    inboundCartPrefs: SharedPreferences,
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
            InboundPostItemRequest(productId = it.productId, productName = it.name, sku = it.sku, qty = it.qty, hargaModal = it.cost, isImei = it.isImei, imeis = it.imeis)
        }
        // An entered number is reused only if it starts with the uppercase prefix PO: for example,
        // PO-77 is kept, while po-77 or a blank field gets a new number made of PO plus the
        // current time as yyyyMMdd-HHmmss in the default locale.
        val pNo = if (invoiceNumberInput.value.isNotBlank() && invoiceNumberInput.value.startsWith("PO")) {
            invoiceNumberInput.value
        } else {
            "PO" + SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(Date())
        }
        val req = InboundPostRequest(
            action = "draft_po",
            poNumber = pNo,
            supplierName = selectedSupplier.value.ifBlank { "Bebas" },
            akunOrder = inputNamaAkun.value,
            paymentSource = selectedPaymentBank.value,
            totalModal = totalInboundCost,
            items = items
        )
        val res = viewModel?.repository?.postInbound(req)
        if (res?.isSuccess == true) {
            inboundCart.clear()
            clearInboundCartFromPrefs(inboundCartPrefs)
            // The new default starts with INV, so it fails the PO check above and the next draft
            // gets a generated number unless the user types one that starts with PO.
            invoiceNumberInput.value = "INV" + SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(Date())
            selectedSupplier.value = ""
            inputNamaAkun.value = ""
            refreshInboundData(viewModel, scope, db, context, isLoadingHistory, invoiceHistoryList, pendingPoList, validationPoList, products)
            sweetAlertData.value = Pair("Draft PO Disimpan ✓", "Pesanan barang $pNo berhasil disimpan ke antrean PO Perjalanan.")
        } else {
            Toast.makeText(context, "Gagal simpan PO: ${res?.exceptionOrNull()?.message ?: ""}", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }
    // This line is reached after success, failure or a caught exception alike, so the posting flag
    // is always cleared on those paths.
    isPostingInbound.value = false
}
