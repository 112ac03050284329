/*
 * Renames a category on every listed product that carries the old name, writing Room first, then
 * the server product by product, then reloading view-model data. It then updates the form field,
 * closes the dialog and shows a toast through the passed Compose states.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.data.repository.updateProductResult
import com.renvavio.pos.ui.viewmodel.PosViewModel

internal suspend fun renameCategory(
    db: AppDatabase,
    viewModel: PosViewModel,
    context: Context,
    products: State<List<ProductDto>>,
    oldCatSelected: MutableState<String?>,
    newCatRenamed: MutableState<String>,
    categoryInput: MutableState<String>,
    showRenameCategoryDialog: MutableState<Boolean>
) {
    // Matching ignores case, so 'hp' and 'HP' both move, and a null old name matches nothing.
    val affectedProducts = products.value.filter { it.categoryName.equals(oldCatSelected.value, ignoreCase = true) }
    if (affectedProducts.isNotEmpty()) {
        // A failed server update throws out of the loop after Room has already changed, which
        // skips the reload, the dialog close and the toast.
        db.productDao().updateCategoryForProducts(
            affectedProducts.map { it.id },
            newCatRenamed.value.trim()
        )
        // The next refresh rewrites Room from the server, so the new name goes there too.
        affectedProducts.forEach { viewModel.repository.updateProductResult(mapOf("category_name" to newCatRenamed.value.trim()), it.id).getOrThrow() }
        viewModel.loadInitialData()
    }
    if (categoryInput.value.equals(oldCatSelected.value, ignoreCase = true)) {
        categoryInput.value = newCatRenamed.value.trim()
    }
    showRenameCategoryDialog.value = false
    Toast.makeText(
        context,
        "Kategori '${oldCatSelected.value}' berhasil diubah menjadi '${newCatRenamed.value}'!",
        Toast.LENGTH_SHORT
    ).show()
}
