/*
 * Sends one inbound invoice item's complete IMEI list to the server and, only when that request
 * succeeds, mirrors the change locally. On success it rewrites the item's IMEIs and quantity,
 * inserts each newly entered IMEI into the local database, clears the selected-item state and
 * reloads inbound and view-model data. isSavingItemImeis is raised at the start and lowered after
 * either branch. It is a suspend function, so it must be called from a coroutine.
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
import com.renvavio.pos.data.local.ImeiEntity
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope

internal suspend fun saveItemImeis(
    targetItem: InboundCartItem,
    newImeisList: List<String>,
    inv: InboundInvoice,
    viewModel: PosViewModel?,
    context: Context,
    isSavingItemImeis: MutableState<Boolean>,
    db: AppDatabase,
    timeFormat: SimpleDateFormat,
    itemForAddingImei: MutableState<InboundCartItem?>,
    scope: CoroutineScope,
    isLoadingHistory: MutableState<Boolean>,
    invoiceHistoryList: SnapshotStateList<InboundInvoice>,
    pendingPoList: SnapshotStateList<PendingPoDto>,
    validationPoList: SnapshotStateList<ValidationPoDto>,
    products: List<ProductDto>
) {
    isSavingItemImeis.value = true
    // Merge and remove duplicates
    val combinedImeis = (targetItem.imeis + newImeisList).distinct()
    
    // The payload carries the full merged set rather than only the new entries: existing [A,B]
    // plus new [B,C] sends [A,B,C], and the quantity later becomes 3.
    val payload = mapOf(
        "action" to "update_item_imeis",
        "invoice_number" to inv.invoiceNumber,
        "product_id" to targetItem.productId,
        "imeis" to combinedImeis
    )
    
    val res = viewModel?.repository?.postInboundGeneric(payload)
    // A null viewModel or repository leaves res null, which goes to the failure branch with the
    // fallback message.
    if (res?.isSuccess == true) {
        // Update the local item
        targetItem.imeis.clear()
        targetItem.imeis.addAll(combinedImeis)
        targetItem.qty = combinedImeis.size // quantity follows number of imeis
        targetItem.isImei = true
        
        // Register the new IMEIs in the local database
        newImeisList.forEach { imeiVal ->
            try {
                // Every value in newImeisList is inserted, including one already on the item, with
                // status "Available" and the current time. A failing insert is swallowed, so the
                // remaining IMEIs are still attempted.
                db.productDao().insertImei(
                    ImeiEntity(
                        imeiVal,
                        targetItem.productId,
                        targetItem.name,
                        "Available",
                        timeFormat.format(Date())
                    )
                )
            } catch (e: Exception) {}
        }
        
        // The count shown is the number of entered values, not the number that were actually new
        // after merging.
        Toast.makeText(context, "${newImeisList.size} IMEI berhasil disimpan ke database!", Toast.LENGTH_SHORT).show()
        itemForAddingImei.value = null
        // Reload inbound data and the view model's initial data
        refreshInboundData(viewModel, scope, db, context, isLoadingHistory, invoiceHistoryList, pendingPoList, validationPoList, products)
        viewModel?.loadInitialData()
    } else {
        Toast.makeText(context, "Gagal: ${res?.exceptionOrNull()?.message ?: "Terjadi kesalahan"}", Toast.LENGTH_LONG).show()
    }
    // Reached after both branches, so the saving flag is cleared whether the request succeeded or
    // failed.
    isSavingItemImeis.value = false
}
