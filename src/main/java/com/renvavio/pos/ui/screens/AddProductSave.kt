/*
 * Builds a product-creation request from form inputs, sends it through the view model's
 * repository, then reloads the view model's data and reports success through the callback, or
 * reports the error on failure.
 */
package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.CreateProductRequest
import com.renvavio.pos.ui.viewmodel.PosViewModel

internal suspend fun saveNewProduct(
    finalSku: String,
    numericPrice: Double,
    finalCategory: String,
    viewModel: PosViewModel,
    nameInput: String,
    isImeiSelected: Boolean,
    onResult: (Boolean, String) -> Unit
) {
    // Name, SKU and category are trimmed here, and new products start with zero stock.
    val req = CreateProductRequest(
        name = nameInput.trim(),
        barcode = finalSku.trim(),
        sellingPrice = numericPrice,
        // Cost defaults to 80% of the selling price.
        purchaseCost = numericPrice * 0.8,
        stock = 0,
        categoryName = finalCategory.trim(),
        isImeiTracked = isImeiSelected
    )
    // A refused create reports failure and skips the reload and the success message.
    viewModel.repository.createProduct(req).onFailure {
        // A null exception message falls back to fixed text.
        onResult(false, it.message ?: "Gagal menyimpan produk")
        // Returns from saveNewProduct itself, not just the lambda, because Result.onFailure is
        // inline.
        return
    }
    viewModel.loadInitialData()
    onResult(
        true,
        "Produk '$nameInput' (SKU: $finalSku) berhasil disimpan ke server dan database POS."
    )
}
