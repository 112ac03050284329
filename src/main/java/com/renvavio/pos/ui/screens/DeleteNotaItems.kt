/*
 * Batch form of deleteNotaItem. It sends every id in dIds to the repository in one call and, on
 * success, calls refreshData once for the whole batch rather than once per id.
 */
package com.renvavio.pos.ui.screens

internal suspend fun deleteNotaItems(
    viewModel: com.renvavio.pos.ui.viewmodel.PosViewModel,
    saleId: Int,
    dIds: List<Int>,
    context: android.content.Context,
    scope: kotlinx.coroutines.CoroutineScope,
    isLoading: androidx.compose.runtime.MutableState<Boolean>,
    editData: androidx.compose.runtime.MutableState<com.renvavio.pos.data.api.EditNotaResponseDto?>
) {
    viewModel.repository.deleteNotaItems(saleId, dIds)
        .onSuccess {
            android.widget.Toast.makeText(context, "Produk berhasil dihapus dari nota!", android.widget.Toast.LENGTH_SHORT)
                .show()
            refreshData(scope, isLoading, viewModel, saleId, editData, context)
        }
        .onFailure {
            // Nothing is refreshed on failure, so editData keeps its previous rows.
            android.widget.Toast.makeText(context, it.message ?: "Gagal menghapus produk", android.widget.Toast.LENGTH_SHORT)
                .show()
        }
}
