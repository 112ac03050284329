/*
 * Sends the text in inputDueDate as the nota's new due date. On success it closes the edit dialog,
 * shows a toast and calls refreshNota. On failure it shows a toast, or "Gagal" when the exception
 * has no message.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.renvavio.pos.data.api.DetailNotaHeaderDto
import com.renvavio.pos.data.api.FullDetailNotaResponse
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.CoroutineScope

internal suspend fun editDueDateAction(
    viewModel: PosViewModel,
    sale: DetailNotaHeaderDto,
    inputDueDate: MutableState<String>,
    context: Context,
    showEditDueDateDialog: MutableState<Boolean>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    saleId: Int?,
    receiptNo: String,
    detailData: MutableState<FullDetailNotaResponse?>,
    selectedCustomerId: MutableIntState
) {
    // The string is passed exactly as typed. No format or empty check happens in this function.
    viewModel.repository.editNotaDueDate(sale.id, inputDueDate.value)
        .onSuccess {
            // This runs only on success, so after a failure the dialog stays open and the input is
            // still there to correct.
            showEditDueDateDialog.value = false
            Toast.makeText(context, "Jatuh tempo berhasil diperbarui!", Toast.LENGTH_SHORT).show()
            refreshNota(
                scope,
                isLoading,
                viewModel,
                saleId,
                receiptNo,
                detailData,
                selectedCustomerId,
                inputDueDate,
                context
            )
        }
        .onFailure { Toast.makeText(context, it.message ?: "Gagal", Toast.LENGTH_SHORT).show() }

}
