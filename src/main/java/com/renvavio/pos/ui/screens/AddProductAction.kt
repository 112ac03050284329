/*
 * Stores a newly entered product locally, refreshes the view model, then writes the same values
 * into the caller's Compose state so the product becomes selected and the add dialog closes.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.data.local.ProductEntity
import com.renvavio.pos.data.local.nextProductId
import com.renvavio.pos.ui.viewmodel.PosViewModel

suspend fun addProductAction(
    skuVal: String, priceVal: Double, costVal: Double, finalCat: String,
    db: AppDatabase, viewModel: PosViewModel?, context: Context,
    newName: MutableState<String>, newIsImei: MutableState<Boolean>,
    selectedProductTarget: MutableState<ProductDto?>,
    inputCostText: MutableState<String>,
    showAddProductModal: MutableState<Boolean>
) {
    // The id is fetched once and reused below, so the selected DTO refers to the stored row.
    val newId = db.productDao().nextProductId()
    val newProduct = ProductEntity(
        newId,
        newName.value,
        skuVal,
        priceVal,
        costVal,
        0,
        1,
        finalCat,
        null,
        newIsImei.value
    )
    db.productDao().insertAll(listOf(newProduct))
    // When viewModel is null the reload is skipped; the insert still happens.
    viewModel?.loadInitialData()

    selectedProductTarget.value = ProductDto(
        newId,
        newName.value,
        skuVal,
        priceVal,
        costVal,
        0,
        1,
        finalCat,
        null,
        newIsImei.value
    )
    // toLong truncates, so a cost of 12500.75 shows as "12500".
    inputCostText.value = costVal.toLong().toString()
    showAddProductModal.value = false
    Toast.makeText(context, "Produk '${newName.value}' berhasil ditambahkan ke katalog!", Toast.LENGTH_SHORT).show()
}
