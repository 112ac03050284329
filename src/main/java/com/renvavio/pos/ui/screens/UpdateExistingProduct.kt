/*
 * Saves edits to an existing product. It builds a ProductEntity from the target's id and barcode
 * plus the edited name, category, IMEI flag, prices and stock. It writes that entity through
 * insertAll, reloads the view model's data, then clears the edit target and shows a toast.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.data.local.ProductEntity
import com.renvavio.pos.ui.viewmodel.PosViewModel

suspend fun updateExistingProduct(
    target: ProductDto,
    newPrice: Double,
    newCost: Double,
    newStock: Int,
    db: AppDatabase,
    viewModel: PosViewModel,
    context: Context,
    editName: MutableState<String>,
    editCategory: MutableState<String>,
    editIsImei: MutableState<Boolean>,
    editProductTarget: MutableState<ProductDto?>
) {
    // Id and barcode are kept from target. Every save writes imageUrl as null and no category id.
    val updatedEntity = ProductEntity(
        id = target.id,
        name = editName.value,
        barcode = target.barcode,
        sellingPrice = newPrice,
        purchaseCost = newCost,
        stock = newStock,
        categoryId = null,
        categoryName = editCategory.value,
        imageUrl = null,
        isImeiTracked = editIsImei.value
    )
    db.productDao().insertAll(listOf(updatedEntity))
    viewModel.loadInitialData()

    // Clearing the edit target comes after the write and reload. If either throws, the edit target
    // stays set.
    editProductTarget.value = null
    Toast.makeText(context, "Perubahan produk '${editName.value}' berhasil disimpan!", Toast.LENGTH_SHORT).show()
}
