/*
 * Moves all selected products into one new category: first in the local Room table, then on the
 * server for each product, then reloads data, closes the dialog, clears the selection and shows a
 * toast.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.data.repository.updateProductResult
import com.renvavio.pos.ui.viewmodel.PosViewModel

internal suspend fun updateBulkCategory(
    db: AppDatabase,
    viewModel: PosViewModel,
    context: Context,
    selectedProductIds: MutableState<Set<Int>>,
    newBulkCategory: MutableState<String>,
    showBulkCategoryDialog: MutableState<Boolean>
) {
    db.productDao().updateCategoryForProducts(selectedProductIds.value.toList(), newBulkCategory.value)
    // The next refresh rewrites Room from the server, so the new category goes there too.
    selectedProductIds.value.forEach { viewModel.repository.updateProductResult(mapOf("category_name" to newBulkCategory.value), it).getOrThrow() }
    // Reached only if every server update succeeded, since getOrThrow throws on the first failure
    // and leaves the dialog and selection as they were.
    viewModel.loadInitialData()
    showBulkCategoryDialog.value = false
    selectedProductIds.value = emptySet()
    Toast.makeText(context, "Kategori produk terpilih berhasil diubah!", Toast.LENGTH_SHORT).show()
}
