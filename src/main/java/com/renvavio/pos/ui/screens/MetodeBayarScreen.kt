/*
 * Lists the store's payment methods and lets the user add, edit, toggle and delete them. All state
 * lives in remembered MutableState holders that are passed by reference to MetodeBayarItem and the
 * action helpers, so their writes redraw this screen. Adding and editing share one dialog: a null
 * selectedMethodForEdit means add. Deleting goes through a confirm modal. After each successful
 * change on the server, getPaymentMethods runs again and replaces methodsList.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.PaymentMethodItemDto
import com.renvavio.pos.ui.components.AlertType
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.components.SweetConfirmModal
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.launch

/** Metode Bayar: the store's payment methods with their MDR fee; add, edit, toggle and delete. */
@Composable
fun MetodeBayarScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    // Used for the toasts that report each server result.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Set only by reload and the status toggle. Save and delete do not touch it.
    val isLoading = remember { mutableStateOf(false) }
    val methodsList = remember { mutableStateOf<List<PaymentMethodItemDto>>(emptyList()) }
    // Null means the dialog adds a new method; otherwise it edits this one.
    val selectedMethodForEdit = remember { mutableStateOf<PaymentMethodItemDto?>(null) }
    val editNama = remember { mutableStateOf("") }
    // Starts at "Tunai", the first of the four category chips, so one chip is always selected for
    // a new method.
    val editKategori = remember { mutableStateOf("Tunai") }
    // Kept as text so a half-typed fee like "2," survives until save parses it.
    val editFee = remember { mutableStateOf("") }
    val showEditDialog = remember { mutableStateOf(false) }
    // Remembered apart from the dialog flag so the modal can name the method and send its id.
    val selectedMethodForDelete = remember { mutableStateOf<PaymentMethodItemDto?>(null) }
    val showDeleteConfirmDialog = remember { mutableStateOf(false) }

    // Shows a toast on failure and keeps the current list. isLoading is reset after either
    // outcome.
    val reload: () -> Unit = {
        scope.launch {
            isLoading.value = true
            viewModel.repository.getPaymentMethods()
                .onSuccess { methodsList.value = it }
                .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat metode bayar", Toast.LENGTH_SHORT).show() }
            isLoading.value = false
        }
    }
    // Unit as key runs the first load once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        topBar = {
            PosTopAppBar(
                title = "Metode Bayar",
                subtitle = "Keuangan / Metode Bayar",
                icon = Icons.Filled.CreditCard,
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout,
                actions = { IconButton(onClick = reload) { Icon(Icons.Default.Refresh, contentDescription = "Refresh") } }
            )
        }
    ) { padding ->
        val methods = methodsList.value
        // The list scrolls as a whole: the add button, the empty message and the method rows are
        // all its items.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).background(LightBg),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                // A new method starts from empty fields; no selected method means add.
                OutlinedButton(onClick = {
                    selectedMethodForEdit.value = null
                    editNama.value = ""
                    editKategori.value = "Tunai"
                    editFee.value = ""
                    showEditDialog.value = true
                }) { Text("+ Tambah Metode") }
            }
            // Hidden while loading, so an empty list during the first fetch does not flash "Belum
            // ada metode bayar.".
            if (methods.isEmpty() && !isLoading.value) {
                item { Text("Belum ada metode bayar.", color = Color(0xFF94A3B8), fontSize = 12.sp) }
            }
            // Rows are keyed by method id, so each row keeps its place when the list is reloaded.
            // Two methods with the same id would break the list. MetodeBayarItem returns content
            // that is called here with the item scope and index.
            items(methods.size, key = { methods[it].id }) { index ->
                MetodeBayarItem(
                    methods, scope, viewModel, context, isLoading, methodsList, selectedMethodForEdit,
                    editNama, editKategori, editFee, showEditDialog, selectedMethodForDelete, showDeleteConfirmDialog
                )(this, index)
            }
        }
    }

    // editing is read at composition time. The save lambda uses that value, not a later change to
    // selectedMethodForEdit.
    if (showEditDialog.value) {
        val editing = selectedMethodForEdit.value
        AlertDialog(
            onDismissRequest = { showEditDialog.value = false },
            title = { Text(if (editing == null) "Tambah Metode Bayar" else "Edit Metode Bayar", fontWeight = FontWeight.Bold) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Edits editNama directly. Trimming and the empty check happen only on save.
                    OutlinedTextField(editNama.value, { editNama.value = it }, label = { Text("Nama Metode") }, singleLine = true)
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Only these four categories can be picked. A stored method with any other
                        // category opens with no chip selected until one is tapped.
                        listOf("Tunai", "Transfer", "QRIS", "Kartu").forEach { k ->
                            FilterChip(selected = editKategori.value == k, onClick = { editKategori.value = k }, label = { Text(k, fontSize = 10.sp) })
                        }
                    }
                    // Any text is accepted here. simpanMetodeAction parses it, and text it cannot
                    // parse is saved as zero.
                    OutlinedTextField(editFee.value, { editFee.value = it }, label = { Text("Fee MDR (%)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                }
            },
            confirmButton = {
                Button(onClick = {
                    scope.launch { simpanMetodeAction(viewModel, editing, editNama, editKategori, editFee, showEditDialog, methodsList, context) }
                }) { Text("Simpan") }
            },
            dismissButton = { TextButton(onClick = { showEditDialog.value = false }) { Text("Batal") } }
        )
    }

    // Read once outside the check so the confirm lambda keeps a non-null method even if the state
    // changes later.
    val toDelete = selectedMethodForDelete.value
    if (showDeleteConfirmDialog.value && toDelete != null) {
        SweetConfirmModal(
            AlertType.WARNING,
            "Hapus Metode?",
            "Metode bayar '${toDelete.namaMetode}' akan dihapus.",
            "Ya, Hapus",
            "Batal",
            Color(0xFFEF4444),
            {
                // The modal closes before the request. A failure is shown only as a toast, and the
                // method stays in the list.
                showDeleteConfirmDialog.value = false
                scope.launch {
                    // Uses the id captured in toDelete, so the request targets the method named in
                    // the modal's message.
                    viewModel.repository.hapusMetodeBayar(toDelete.id)
                        .onSuccess {
                            Toast.makeText(context, "Metode bayar berhasil dihapus!", Toast.LENGTH_SHORT).show()
                            // The list is refreshed only after a successful delete. A failed
                            // refresh leaves the deleted method visible until the next reload.
                            viewModel.repository.getPaymentMethods().onSuccess { methodsList.value = it }
                        }
                        .onFailure { Toast.makeText(context, it.message ?: "Gagal menghapus metode bayar", Toast.LENGTH_SHORT).show() }
                }
            },
            { showDeleteConfirmDialog.value = false }
        )
    }
}

/** Adds a method when [editing] is null, else saves it; the fee accepts a comma as decimal point. */
private suspend fun simpanMetodeAction(
    viewModel: PosViewModel,
    editing: PaymentMethodItemDto?,
    editNama: MutableState<String>,
    editKategori: MutableState<String>,
    editFee: MutableState<String>,
    showEditDialog: MutableState<Boolean>,
    methodsList: MutableState<List<PaymentMethodItemDto>>,
    context: Context
) {
    // Trimming first means a name of only spaces is refused.
    val nama = editNama.value.trim()
    if (nama.isEmpty()) {
        Toast.makeText(context, "Nama metode wajib diisi", Toast.LENGTH_SHORT).show()
        return
    }
    // A comma becomes a point, so "2,5" saves as 2.5. Empty or unparsable text such as "2.5%"
    // becomes 0.0.
    val fee = editFee.value.replace(',', '.').toDoubleOrNull() ?: 0.0
    // editing is null only when the dialog was opened by the add button.
    val result = if (editing == null) viewModel.repository.tambahMetodeBayar(nama, editKategori.value, fee)
    else viewModel.repository.editMetodeBayar(editing.id, nama, editKategori.value, fee)
    result
        .onSuccess {
            Toast.makeText(context, "Metode bayar berhasil disimpan!", Toast.LENGTH_SHORT).show()
            // The dialog closes only on success. After a failure the typed values stay so the user
            // can retry.
            showEditDialog.value = false
            // The refetch is awaited here. If it fails, the list is left as it was without a
            // message.
            viewModel.repository.getPaymentMethods().onSuccess { methodsList.value = it }
        }
        .onFailure { Toast.makeText(context, it.message ?: "Gagal menyimpan metode bayar", Toast.LENGTH_SHORT).show() }
}
