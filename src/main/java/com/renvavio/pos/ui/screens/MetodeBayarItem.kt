/*
 * Draws one row of a payment method list: it picks the method at the given index, wraps it in a
 * white rounded card with a light border, and hands it to MetodeBayarItemContent together with
 * every shared state holder. Those MutableState objects come from the caller, so the edit and
 * delete dialogs that the content sets up are seen by the enclosing screen.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvavio.pos.data.api.PaymentMethodItemDto
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the list, the coroutine scope, the view model and the dialog state so that each row can be
 * drawn from only an index.
 */
class MetodeBayarItem(
    private val items: List<PaymentMethodItemDto>,
    private val scope: CoroutineScope,
    private val viewModel: PosViewModel,
    private val context: Context,
    private val isLoading: MutableState<Boolean>,
    private val methodsList: MutableState<List<PaymentMethodItemDto>>,
    private val selectedMethodForEdit: MutableState<PaymentMethodItemDto?>,
    private val editNama: MutableState<String>,
    private val editKategori: MutableState<String>,
    private val editFee: MutableState<String>,
    private val showEditDialog: MutableState<Boolean>,
    private val selectedMethodForDelete: MutableState<PaymentMethodItemDto?>,
    private val showDeleteConfirmDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be in 0 until items.size, or this lookup throws.
        val method = items[index]
        // Matches "Aktif" in any letter case, so "AKTIF" gives true and every other status gives
        // false.
        val isAktif = method.status.equals("Aktif", ignoreCase = true)

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = Color.White,
            border = BorderStroke(1.dp, Color(0xFFE2E8F0))
        ) {
            // The result of MetodeBayarItemContent(...) is called straight away with the trailing
            // (), which emits the row content inside the Surface.
            MetodeBayarItemContent(
                dto = method,
                isAktif = isAktif,
                scope = this@MetodeBayarItem.scope,
                viewModel = viewModel,
                context = context,
                isLoading = isLoading,
                methodsList = methodsList,
                selectedMethodForEdit = selectedMethodForEdit,
                editNama = editNama,
                editKategori = editKategori,
                editFee = editFee,
                showEditDialog = showEditDialog,
                selectedMethodForDelete = selectedMethodForDelete,
                showDeleteConfirmDialog = showDeleteConfirmDialog
            )()
        }
    }
}
