/*
 * Adds a late item to an existing inbound invoice through the repository's generic inbound post.
 * On success it appends the item to the local cart list, records its cost, resets the entry fields
 * and reloads the inbound lists and initial data; on failure it only shows the error.
 * isSavingSusulan stays true across the whole call.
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

internal suspend fun addSusulanItem(
    invoice: InboundInvoice,
    prod: ProductDto,
    cost: Double,
    imeisList: List<String>,
    qty: Int,
    viewModel: PosViewModel?,
    context: Context,
    invoiceItems: SnapshotStateList<InboundCartItem>,
    itemCosts: SnapshotStateMap<Int, String>,
    isSavingSusulan: MutableState<Boolean>,
    selectedSusulanProduct: MutableState<ProductDto?>,
    susulanQty: MutableState<String>,
    susulanCostText: MutableState<String>,
    susulanImeisText: MutableState<String>,
    scope: CoroutineScope,
    db: AppDatabase,
    isLoadingHistory: MutableState<Boolean>,
    invoiceHistoryList: SnapshotStateList<InboundInvoice>,
    pendingPoList: SnapshotStateList<PendingPoDto>,
    validationPoList: SnapshotStateList<ValidationPoDto>,
    products: List<ProductDto>
) {
    isSavingSusulan.value = true
    // The cost is sent under both keys. For IMEI-tracked products the quantity is the IMEI count,
    // not qty: three IMEIs with qty 5 send 3, and the cart item below follows the same rule.
    val payload = mapOf(
        "action" to "add_item_invoice",
        "invoice_number" to invoice.invoiceNumber,
        "product_id" to prod.id,
        "cost" to cost,
        "harga_modal" to cost,
        "qty" to if (prod.isImeiTracked) imeisList.size else qty,
        "is_imei" to prod.isImeiTracked,
        "imeis" to imeisList
    )
    
    val res = viewModel?.repository?.postInboundGeneric(payload)
    // A null view model gives a null result, which counts as failure.
    val successInvoice = res?.isSuccess == true
    
    if (successInvoice) {
        Toast.makeText(context, "Barang susulan berhasil ditambahkan ke invoice!", Toast.LENGTH_SHORT).show()
        
        invoiceItems.add(
            InboundCartItem(
                productId = prod.id,
                name = prod.name,
                sku = prod.barcode,
                qty = if (prod.isImeiTracked) imeisList.size else qty,
                cost = cost,
                isImei = prod.isImeiTracked,
                imeis = imeisList.toMutableList()
            )
        )
        // Stored as whole-number text keyed by product id: 150000.75 becomes "150000", and an
        // earlier entry for the same product is overwritten.
        itemCosts[prod.id] = cost.toLong().toString()
        
        selectedSusulanProduct.value = null
        susulanQty.value = "1"
        susulanCostText.value = ""
        susulanImeisText.value = ""
        
        // Reload the inbound lists and the initial data
        refreshInboundData(
            viewModel, scope, db, context, isLoadingHistory, invoiceHistoryList, pendingPoList, validationPoList, products
        )
        viewModel?.loadInitialData()
    } else {
        // Falls back to the generic message when there is no exception message or no result.
        val errMsg = res?.exceptionOrNull()?.message ?: "Terjadi kesalahan"
        Toast.makeText(context, "Gagal: $errMsg", Toast.LENGTH_LONG).show()
    }
    isSavingSusulan.value = false
}
