/*
 * Holds the small text pieces of one payment method row and the factories that build its click
 * handlers. Each factory takes the row's PaymentMethodItemDto together with the screen's
 * MutableState holders and returns a lambda that writes into those holders. The screen then sees
 * the change. The status toggle is the only handler that calls the server itself: it toggles, then
 * refetches the whole list. Edit and delete only set which method is selected and which dialog
 * flag is on. MetodeBayarScreen reads those flags to open its dialogs.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.PaymentMethodItemDto
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The pieces MetodeBayarItemContent draws and the handlers it wires to its badge and buttons.

@Composable
internal fun metodeBayarLabel(dto: PaymentMethodItemDto) {
    // The category is shown exactly as stored, with no mapping or translation.
    Text(dto.kategori, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color(0xFF475569), fontSize = 10.sp, fontWeight = FontWeight.Bold)
}

@Composable
internal fun metodeStatusBadge(isAktif: Boolean) {
    // One flag picks both the word and its color: green for Aktif, grey for Nonaktif.
    Text(
        if (isAktif) "Aktif" else "Nonaktif",
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
        color = if (isAktif) Color(0xFF16A34A) else Color(0xFF64748B), fontSize = 10.sp, fontWeight = FontWeight.Black
    )
}

/**
 * Only the button's label. The click handler comes from editMetodeAction.
 */
@Composable
internal fun editButtonLabel() {
    Text("Edit", fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

/**
 * Only the label. Deleting is staged by deleteMetodeAction and confirmed on the screen.
 */
@Composable
internal fun deleteButtonLabel() {
    Text("Hapus", fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

/** Tapping the badge flips the method between Aktif and Nonaktif on the server, then reloads. */
internal fun toggleMetodeStatusAction(
    dto: PaymentMethodItemDto,
    scope: CoroutineScope,
    viewModel: PosViewModel,
    context: Context,
    isLoading: MutableState<Boolean>,
    methodsList: MutableState<List<PaymentMethodItemDto>>
): () -> Unit = {
    scope.launch {
        // This is the same isLoading the screen uses to hide its "no methods" text during a load.
        isLoading.value = true
        // On success the server's reply string is shown as the toast text.
        viewModel.repository.toggleStatusMetodeBayar(dto.id)
            .onSuccess {
                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
                // The list is refetched only after a successful toggle. If that refetch fails, the
                // old list stays and nothing is reported.
                viewModel.repository.getPaymentMethods().onSuccess { list -> methodsList.value = list }
            }
            .onFailure { Toast.makeText(context, it.message ?: "Gagal mengubah status metode", Toast.LENGTH_SHORT).show() }
        // getPaymentMethods is awaited above, so loading ends only after the refreshed list is in
        // place, or after the failure toast.
        isLoading.value = false
    }
}

/** Prefills the edit dialog from the method; a whole fee shows without ".0". */
internal fun editMetodeAction(
    dto: PaymentMethodItemDto,
    selectedMethodForEdit: MutableState<PaymentMethodItemDto?>,
    editNama: MutableState<String>,
    editKategori: MutableState<String>,
    editFee: MutableState<String>,
    showEditDialog: MutableState<Boolean>
): () -> Unit = {
    selectedMethodForEdit.value = dto
    editNama.value = dto.namaMetode
    editKategori.value = dto.kategori
    editFee.value = if (dto.feePersen % 1.0 == 0.0) dto.feePersen.toLong().toString() else dto.feePersen.toString()
    showEditDialog.value = true
}

/**
 * Deletes nothing itself. It remembers the method and opens the confirm modal; the request is sent
 * only from that modal's confirm action.
 */
internal fun deleteMetodeAction(
    dto: PaymentMethodItemDto,
    selectedMethodForDelete: MutableState<PaymentMethodItemDto?>,
    showDeleteConfirmDialog: MutableState<Boolean>
): () -> Unit = {
    selectedMethodForDelete.value = dto
    showDeleteConfirmDialog.value = true
}
