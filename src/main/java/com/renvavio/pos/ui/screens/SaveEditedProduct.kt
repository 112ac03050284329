/*
 * Saves an edited product by writing the full row to Room, sending the changed fields to the
 * server, reloading view-model data and setting a success alert. Stock, purchase cost, image and
 * category id come from the existing product and are not edited here. Each step runs only if the
 * one before it did not throw.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState

import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.data.repository.updateProductResult
import com.renvavio.pos.ui.viewmodel.PosViewModel

internal suspend fun saveEditedProduct(
    product: ProductDto?,
    numericPrice: Double,
    productId: Int,
    db: AppDatabase,
    viewModel: PosViewModel,
    nameInput: MutableState<String>,
    skuValue: MutableState<String>,
    categoryInput: MutableState<String>,
    isImeiSelected: MutableState<Boolean>,
    sweetAlertData: MutableState<Pair<String, String>?>,
) {
    val currentStock = product?.stock ?: 0
    // With no existing product, stock is 0 and cost is 80% of the price, so a price of 150000
    // gives a cost of 120000.
    val currentCost = product?.purchaseCost ?: (numericPrice * 0.8)
    
    // 1. Save the updated product to the local database under its product ID
    val updatedEntity = com.renvavio.pos.data.local.ProductEntity(
        id = productId,
        name = nameInput.value.trim(),
        barcode = skuValue.value.trim(),
        sellingPrice = numericPrice,
        purchaseCost = currentCost,
        stock = currentStock,
        categoryId = product?.categoryId,
        categoryName = categoryInput.value.trim(),
        imageUrl = product?.imageUrl,
        isImeiTracked = isImeiSelected.value
    )
    db.productDao().insertAll(listOf(updatedEntity))
    
    // 2. Send the update to the server through the repository
    val cloudUpdateMap = mapOf(
        "id" to productId,
        "name" to nameInput.value.trim(),
        "barcode" to skuValue.value.trim(),
        "selling_price" to numericPrice,
        "category_name" to categoryInput.value.trim(),
        "is_imei_tracked" to if (isImeiSelected.value) 1 else 0
    )
    // On failure getOrThrow throws after the local write is done, so the reload and the alert are
    // skipped.
    viewModel.repository.updateProductResult(cloudUpdateMap, productId).getOrThrow()
    
    // 3. Refresh lists immediately so UI reflects modification
    viewModel.loadInitialData()
    sweetAlertData.value = Pair(
        "Data Produk Berhasil Diperbarui! ✓",
        "Perubahan data untuk '${nameInput.value}' (SKU: ${skuValue.value}) berhasil disimpan ke database."
    )
}
