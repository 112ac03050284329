/*
 * Posts a purchase order under validation into stock by sending a "posting_stok" request that
 * names the chosen payment bank. It builds one item request per PO line, replacing the cost price
 * with any amount typed for that product, and sums the total. isValidatingSaving stays true for
 * the whole call and is cleared in finally. Success closes the modal, refreshes the inbound lists
 * and the view model data, then sets sweetAlertData to show a dialog; a failed result or a thrown
 * exception only shows a toast.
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

suspend fun validatePoAndPost(
    po: ValidationPoDto,
    viewModel: PosViewModel?,
    context: Context,
    isValidatingSaving: MutableState<Boolean>,
    itemPrices: SnapshotStateMap<Int, String>,
    valPaymentBank: MutableState<String>,
    activeModal: MutableState<InboundModal>,
    scope: CoroutineScope,
    db: AppDatabase,
    isLoadingHistory: MutableState<Boolean>,
    invoiceHistoryList: SnapshotStateList<InboundInvoice>,
    pendingPoList: SnapshotStateList<PendingPoDto>,
    validationPoList: SnapshotStateList<ValidationPoDto>,
    products: List<ProductDto>,
    sweetAlertData: MutableState<Pair<String, String>?>
) {
    // This is set before the try so that the finally block always resets it, including when
    // building the items or refreshing throws.
    isValidatingSaving.value = true
    try {
        // 1. Susun item dengan harga modal final (harga yang diisi menimpa harga modal bawaan)
        val postItems = po.items.map { item ->
            val finalHargaModal = itemPrices[item.productId]?.toDoubleOrNull() ?: item.hargaModal
            // The price above is looked up by productId, so lines sharing a product share one
            // override. Text such as "15000" becomes 15000.0, while blank or non-numeric text
            // keeps the PO's own hargaModal.
            InboundPostItemRequest(
                productId = item.productId,
                productName = item.productName,
                sku = item.sku,
                qty = item.qty,
                hargaModal = finalHargaModal,
                isImei = item.isImei,
                imeis = if (item.scannedImeis.isBlank()) {
                    emptyList()
                } else {
                    // A comma-separated scan such as "A1, ,B2" becomes [A1, B2], because the parts
                    // are trimmed and empty ones dropped.
                    item.scannedImeis.split(",").map { it.trim() }.filter { it.isNotEmpty() }
                }
            )
        }

        // 2. Perhitungan Grand Total Final PO Beli
        val totalBeli = postItems.sumOf { it.qty * it.hargaModal }

        // 3. Post validasi dengan action posting_stok
        val validatePayload = InboundPostRequest(
            action = "posting_stok",
            poNumber = po.poNumber,
            supplierName = po.namaSupplier,
            akunOrder = po.namaAkun,
            paymentSource = valPaymentBank.value,
            totalModal = totalBeli,
            items = postItems
        )
        // totalModal is the sum of qty × final price, e.g. 2 × 15000 + 1 × 5000 = 35000. A null
        // viewModel or repository yields null, which the else branch reports with an empty
        // message.
        val validateRes = viewModel?.repository?.postInbound(validatePayload)

        // On failure the modal stays open and itemPrices is not cleared, so the entered prices
        // remain.
        if (validateRes?.isSuccess == true) {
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
            viewModel?.loadInitialData()

            // Trigger SweetAlert success validation komplet
            sweetAlertData.value =
                Pair("Posting Selesai! ✓", "PO ${po.poNumber} berhasil divalidasi dan diposting ke Master Stok.")
        } else {
            val errMsg = validateRes?.exceptionOrNull()?.message ?: ""
            Toast.makeText(context, "Gagal validasi: $errMsg", Toast.LENGTH_LONG).show()
        }

    } catch (e: Exception) {
        // Catches anything thrown while building the items, posting or refreshing, and reports its
        // message.
        Toast.makeText(context, "Terjadi kesalahan: ${e.message}", Toast.LENGTH_SHORT).show()
    } finally {
        isValidatingSaving.value = false
    }
}
