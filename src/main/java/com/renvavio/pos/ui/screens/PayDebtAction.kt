/*
 * Records a debt payment on a nota. It calls the payNotaDebt repository extension with the amount,
 * the chosen method and the pay date. On success it closes the payment dialog, shows a toast and
 * calls refreshNota. On failure it shows only a toast, so the dialog and its inputs stay as they
 * were.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.renvavio.pos.data.api.DetailNotaHeaderDto
import com.renvavio.pos.data.api.FullDetailNotaResponse
import com.renvavio.pos.data.repository.payNotaDebt
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.CoroutineScope

internal suspend fun payDebtAction(
    viewModel: PosViewModel,
    sale: DetailNotaHeaderDto,
    amount: Double,
    selectedPayMethod: MutableState<String>,
    inputPayDate: MutableState<String>,
    context: Context,
    showPayDebtDialog: MutableState<Boolean>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    saleId: Int?,
    receiptNo: String,
    detailData: MutableState<FullDetailNotaResponse?>,
    selectedCustomerId: MutableIntState,
    inputDueDate: MutableState<String>
) {
    // The amount arrives as a Double and goes out unchanged. Zero, negative or larger-than-owed
    // values are not checked here. The method and date strings are read from their state holders
    // at call time.
    viewModel.repository.payNotaDebt(sale.id, amount, selectedPayMethod.value, inputPayDate.value)
        .onSuccess {
            showPayDebtDialog.value = false
            Toast.makeText(context, "Pelunasan berhasil diproses!", Toast.LENGTH_SHORT).show()
            // inputDueDate is not used by the payment call itself. It is only passed through to
            // refreshNota.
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
