package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState

import com.renvavio.pos.data.api.CreateProductRequest
import com.renvavio.pos.ui.viewmodel.PosViewModel

internal suspend fun saveNewProduct(
    finalSku: String,
    numericPrice: Double,
    finalCategory: String,
    viewModel: PosViewModel,
    nameInput: MutableState<String>,
    isImeiSelected: MutableState<Boolean>,
    sweetAlertData: MutableState<Pair<String, String>>
) {
    val req = CreateProductRequest(
        name = nameInput.value.trim(),
        sku = finalSku.trim(),
        price = numericPrice,
        // Cost defaults to 80% of the selling price.
        cost = numericPrice * 0.8,
        stock = 0,
        category = finalCategory.trim(),
        isImeiActive = isImeiSelected.value
    )
    // If this call throws, the reload and success alert below never run.
    viewModel.repository.createProduct(req)
    // Reloads only after the create call returns, so the refreshed data can include the new
    // product.
    viewModel.loadInitialData()
    // Shows the untrimmed name and SKU, unlike the request.
    sweetAlertData.value = Pair(
        "Produk Berhasil Ditambahkan! ✓",
        "Produk '${nameInput.value}' (SKU: $finalSku) berhasil disimpan ke server dan database POS."
    )
}
