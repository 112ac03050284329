/*
 * Cancels a whole nota through the repository, then closes the confirmation dialog, calls
 * refreshNota with the screen's state holders and sets sweetAlertData. On failure it only shows a
 * toast. The caller owns all the Compose state passed in.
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

internal suspend fun cancelNotaAction(
    viewModel: PosViewModel,
    sale: DetailNotaHeaderDto,
    showCancelNotaConfirmDialog: MutableState<Boolean>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    saleId: Int?,
    receiptNo: String,
    detailData: MutableState<FullDetailNotaResponse?>,
    selectedCustomerId: MutableIntState,
    inputDueDate: MutableState<String>,
    context: Context,
    sweetAlertData: MutableState<Pair<String, String>?>
) {
    // The request uses sale.id, while saleId and receiptNo are only passed on to refreshNota.
    viewModel.repository.cancelFullNota(sale.id)
        .onSuccess {
            // This runs only on success, so a failed cancel leaves the dialog open. The toast
            // falls back to a fixed text when the exception message is null.
            showCancelNotaConfirmDialog.value = false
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
            // This is set after refreshNota is called, and its text uses sale.receiptNo rather
            // than the receiptNo parameter.
            sweetAlertData.value = "Nota Berhasil Dibatalkan! ✓" to "Nota #${sale.receiptNo} telah berhasil dibatalkan. Stok produk dan status kas/bank telah disesuaikan secara otomatis."
        }
        .onFailure { Toast.makeText(context, it.message ?: "Gagal membatalkan nota", Toast.LENGTH_SHORT).show() }

}
