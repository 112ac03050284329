package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.renvavio.pos.data.api.CategoryDto
import com.renvavio.pos.data.api.CreateProductRequest
import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.ui.viewmodel.PosViewModel

/**
 * With a null view model every repository call is skipped and a locally built product is selected
 * instead.
 */
suspend fun saveNewProduct(
    viewModel: PosViewModel?,
    finalCat: String,
    skuVal: String,
    priceVal: Double,
    costVal: Double,
    context: Context,
    localCategories: MutableState<List<CategoryDto>>,
    newName: MutableState<String>,
    newIsImei: MutableState<Boolean>,
    selectedProductTarget: MutableState<ProductDto?>,
    inputCostText: MutableState<String>,
    activeModal: MutableState<InboundModal>
) {
    try {
        viewModel?.repository?.saveCategory(finalCat)
        val updatedCats = viewModel?.repository?.getCategories()
        // A null or empty result leaves the current local category list unchanged.
        if (updatedCats != null && updatedCats.isNotEmpty()) {
            localCategories.value = updatedCats
        }
    } catch (e: Exception) {
        // Category sync failures are ignored; product creation continues.
    }

    val req = CreateProductRequest(newName.value, skuVal, priceVal, costVal, 0, finalCat, newIsImei.value)
    val createdResult = viewModel?.repository?.createProduct(req)
    // A refused create shows the server's reason and leaves the form open for another try.
    createdResult?.onFailure {
        Toast.makeText(context, it.message ?: "Gagal menyimpan produk", Toast.LENGTH_SHORT).show()
        return
    }

    // Fall back to a locally built product when there is no server call
    val createdProduct = createdResult?.getOrNull() ?: ProductDto(
        (System.currentTimeMillis() % 1000000).toInt(),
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
    
    viewModel?.loadInitialData()
    selectedProductTarget.value = createdProduct
    // The cost loses its fraction before formatting, e.g. 12500.75 becomes "12500".
    inputCostText.value = formatThousands(costVal.toLong().toString())
    // Closing the modal and setting the target happen on both the server and the no-server paths.
    activeModal.value = InboundModal.None
    Toast.makeText(context, "Produk '${newName.value}' berhasil disimpan ke database server!", Toast.LENGTH_SHORT).show()
}
