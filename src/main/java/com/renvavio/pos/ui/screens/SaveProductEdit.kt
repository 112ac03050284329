/*
 * Saves an edited product to the local database, reloads the view model and prepends an audit
 * entry. It then clears the edit target and shows a confirmation toast. The caller passes in the
 * edit form's MutableState holders, so the name and SKU are read from them at save time and the
 * target is reset afterwards. Being suspend, the function must be called from a coroutine.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.data.local.ProductEntity
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Writes the edited name, SKU, price and stock locally, keeping the existing cost price and
 * category id, and defaulting a null category to "UMUM".
 */
private suspend fun saveProductEdit(
    target: ProductDto,
    price: Double,
    stock: Int,
    db: AppDatabase,
    viewModel: PosViewModel,
    productLogs: SnapshotStateList<ProductActivityLog>,
    userName: String,
    timeFormat: SimpleDateFormat,
    context: Context,
    editName: MutableState<String>,
    editSku: MutableState<String>,
    editProductTarget: MutableState<ProductDto?>
) {
    // 1. Simpan perubahan harga/nama ke database lokal
    val updatedEntity = ProductEntity(
        id = target.id,
        name = editName.value,
        barcode = editSku.value,
        sellingPrice = price,
        purchaseCost = target.purchaseCost,
        stock = stock,
        categoryId = target.categoryId,
        categoryName = target.categoryName ?: "UMUM",
        imageUrl = null,
        isImeiTracked = target.isImeiTracked
    )
    // This write is awaited before the reload below, so loadInitialData starts only after the
    // insert has returned.
    db.productDao().insertAll(listOf(updatedEntity))
    viewModel.loadInitialData()

    // 2. Daftarkan entri Log Audit secara lokal
    productLogs.add(
        0,
        ProductActivityLog(
            productId = target.id,
            action = "Edit Data",
            userName = userName,
            date = timeFormat.format(Date()),
            description = "Nama/Harga diubah oleh ${userName}"
        )
    )
    // The audit entry was added at index 0, so the newest edit is listed first. Clearing the
    // target comes only after both the save and the log step have finished.
    editProductTarget.value = null
    // editName.value is read again here, so the toast shows the name that was just saved.
    Toast.makeText(context, "Data produk '${editName.value}' berhasil disimpan!", Toast.LENGTH_SHORT).show()
}
