/*
 * Moves a nota to the customer held in selectedCustomerId. On success it closes the dialog, clears
 * the customer search, shows a toast and calls refreshNota. On failure it shows only a toast and
 * leaves the dialog and query as they were.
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

internal suspend fun changeCustomerAction(
    viewModel: PosViewModel,
    sale: DetailNotaHeaderDto,
    selectedCustomerId: MutableIntState,
    context: Context,
    showChangeCustomerDialog: MutableState<Boolean>,
    customerSearchQuery: MutableState<String>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    saleId: Int?,
    receiptNo: String,
    detailData: MutableState<FullDetailNotaResponse?>,
    inputDueDate: MutableState<String>
) {
    // This sends the id selected at call time. Whatever intValue holds, including an unset
    // default, is sent without a check here.
    viewModel.repository.changeNotaCustomer(sale.id, selectedCustomerId.intValue)
        .onSuccess {
            showChangeCustomerDialog.value = false
            // Clearing the query means the next open of the dialog starts with an empty search.
            customerSearchQuery.value = ""
            Toast.makeText(context, "Pelanggan berhasil diubah!", Toast.LENGTH_SHORT).show()
            // The same selectedCustomerId holder is passed on, so refreshNota sees the id that was
            // just sent.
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
