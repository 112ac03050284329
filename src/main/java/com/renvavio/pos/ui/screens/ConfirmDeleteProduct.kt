/*
 * Deletes one product through the repository, then reloads data, clears the pending confirmation
 * and sets a success alert naming the product.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState
import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.ui.viewmodel.PosViewModel

internal suspend fun confirmDeleteProduct(
    viewModel: PosViewModel,
    prod: ProductDto,
    deleteProductConfirm: MutableState<ProductDto?>,
    sweetAlertData: MutableState<Pair<String, String>?>
) {
    // A failure throws here, so nothing after it runs and the confirmation stays open.
    viewModel.repository.deleteProduct(prod.id).getOrThrow()
    viewModel.loadInitialData()
    deleteProductConfirm.value = null
    sweetAlertData.value = Pair(
        "Produk Berhasil Dihapus! \u2713",
        "Produk '${prod.name}' telah berhasil dihapus secara permanen dari server dan database POS."
    )
}
