/*
 * Deletes a single row, given by dId, from a sale through the repository. On success it shows a
 * toast and calls refreshData so editData can reload. A failure shows only a toast.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.renvavio.pos.data.api.EditNotaResponseDto
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.CoroutineScope

internal suspend fun deleteNotaItem(
    viewModel: PosViewModel,
    saleId: Int,
    dId: Int,
    context: Context,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    editData: MutableState<EditNotaResponseDto?>
) {
    // Runs in the caller's coroutine, and scope is used only when it is passed on to refreshData.
    viewModel.repository.deleteNotaItem(saleId, dId)
        .onSuccess {
            Toast.makeText(context, "IMEI berhasil dihapus dan dikembalikan ke stok!", Toast.LENGTH_SHORT)
                .show()
            refreshData(scope, isLoading, viewModel, saleId, editData, context)
        }
        .onFailure {
            // Falls back to a fixed text when the exception has no message.
            Toast.makeText(context, it.message ?: "Gagal menghapus IMEI", Toast.LENGTH_SHORT)
                .show()
        }
}
