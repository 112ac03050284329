/*
 * Deletes every selected product id one by one, then clears the selection and sets a success alert
 * that quotes the given count.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState
import com.renvavio.pos.ui.viewmodel.PosViewModel

internal suspend fun deleteSelectedProducts(
    count: Int,
    selectedProductIds: MutableState<Set<Int>>,
    viewModel: PosViewModel,
    sweetAlertData: MutableState<Pair<String, String>?>
) {
    // The first failure throws, leaving earlier deletions done and the selection unchanged.
    selectedProductIds.value.forEach { viewModel.repository.deleteProduct(it).getOrThrow() }
    selectedProductIds.value = emptySet()
    sweetAlertData.value = Pair(
        "Produk Berhasil Dihapus! \u2713",
        "$count produk terpilih telah berhasil dihapus secara permanen."
    )
}
