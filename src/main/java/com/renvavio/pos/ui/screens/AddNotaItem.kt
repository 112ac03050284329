/*
 * Adds one product line to an existing sale through the repository. On success it clears the
 * add-item form and calls refreshData for the sale. On failure it only shows a toast and leaves
 * the form as entered.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.renvavio.pos.data.api.EditNotaProductDto
import com.renvavio.pos.data.api.EditNotaResponseDto
import com.renvavio.pos.data.repository.addNotaItem
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.CoroutineScope

internal suspend fun addNotaItem(
    viewModel: PosViewModel,
    saleId: Int,
    q: Int,
    pr: Double,
    selectedProduct: MutableState<EditNotaProductDto?>,
    selectedImei: MutableState<String>,
    context: Context,
    inputQty: MutableState<String>,
    inputPrice: MutableState<String>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    editData: MutableState<EditNotaResponseDto?>
) {
    // selectedProduct must hold a value here, because both reads use !!, so an empty selection
    // throws before the repository is called.
    viewModel.repository.addNotaItem(
        saleId,
        selectedProduct.value!!.id,
        q,
        pr,
        // The IMEI is only sent for IMEI-tracked products
        if (selectedProduct.value!!.isImei) selectedImei.value else null
    )
        .onSuccess {
            Toast.makeText(context, "Produk berhasil ditambahkan!", Toast.LENGTH_SHORT).show()
            // Resetting the shared states clears the form for the next add: product and IMEI are
            // emptied, quantity goes back to "1" and price is blanked.
            selectedProduct.value = null
            selectedImei.value = ""
            inputQty.value = "1"
            inputPrice.value = ""
            refreshData(scope, isLoading, viewModel, saleId, editData, context)
        }
        .onFailure {
            // Shows the exception's message when there is one, otherwise a fixed fallback text.
            Toast.makeText(context, it.message ?: "Gagal menambah produk", Toast.LENGTH_SHORT)
                .show()
        }
}
