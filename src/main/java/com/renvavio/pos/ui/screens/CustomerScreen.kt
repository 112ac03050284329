/*
 * Shows the customer list and one customer's purchase history, and lets the user add, edit and
 * delete customers. The list comes from viewModel.customers, and the search text refreshes it
 * through an effect keyed on that text. A few remembered states decide what is on screen:
 * selectedDetailCustomer swaps the list for the detail view, editingCustomer and showAddDialog
 * open the form, and deleteConfirmCustomer opens the confirmation. The detail view loads its data
 * from the repository each time its period changes. ContactFormDialog holds the form fields and
 * only closes once the save callback reports success.
 */
package com.renvavio.pos.ui.screens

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.CustomerDetailResponseDto
import com.renvavio.pos.data.api.CustomerDto
import com.renvavio.pos.data.api.CustomerHistoryItemDto
import com.renvavio.pos.ui.components.AlertType
import com.renvavio.pos.ui.components.AnalyticsPeriodFilterCard
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.components.SweetConfirmModal
import com.renvavio.pos.ui.theme.DangerRed
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.PoslinkOrange
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import java.util.Locale

/**
 * "Pelanggan": the customer list with search, add/edit and delete, and a customer's detail with
 * the purchases of a period (omset only for Owner and Admin).
 */
@Composable
fun CustomerScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val customers = viewModel.customers.collectAsState().value
    // A blank stored role is read as "Owner", so without a stored role the omset values are shown.
    val role = viewModel.tokenManager.userRole.ifBlank { "Owner" }
    // The match ignores case, so "admin" or "OWNER" also pass; any other role hides the omset in
    // both the list rows and the detail view.
    val showOmset = role.equals("Owner", ignoreCase = true) || role.equals("Admin", ignoreCase = true)
    // The formatter is built once for this composition, not on every recomposition; with zero
    // fraction digits, 15000.0 prints as a rupiah amount with dot grouping and no decimal part.
    val rupiahFormat = remember { NumberFormat.getCurrencyInstance(Locale("id", "ID")).apply { maximumFractionDigits = 0 } }
    // The search text; its changes restart the effect below.
    val search = remember { mutableStateOf("") }
    // A non-null customer here replaces the whole list with that customer's detail.
    val selectedDetailCustomer = remember { mutableStateOf<CustomerDto?>(null) }
    // A non-null customer opens the form in edit mode for that customer.
    val editingCustomer = remember { mutableStateOf<CustomerDto?>(null) }
    // A non-null customer opens the delete confirmation for that customer.
    val deleteConfirmCustomer = remember { mutableStateOf<CustomerDto?>(null) }
    val showAddDialog = remember { mutableStateOf(false) }

    // Runs on first composition with an empty query, so the full list loads, and runs again on
    // every change of the text; a blank query becomes null so the view model gets no filter rather
    // than an empty one.
    LaunchedEffect(search.value) { viewModel.refreshCustomers(search.value.ifBlank { null }) }

    Scaffold(
        topBar = {
            PosTopAppBar(
                title = "Pelanggan",
                subtitle = "${customers.size} pelanggan terdaftar",
                icon = Icons.Filled.Group,
                iconTint = PoslinkOrange,
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout,
                actions = {
                    IconButton(onClick = { viewModel.refreshCustomers(search.value.ifBlank { null }) }) {
                        // Refresh applies the same blank-to-null rule, so a manual reload keeps
                        // the current filter.
                        Icon(Icons.Filled.Refresh, contentDescription = "Refresh")
                    }
                }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).background(LightBg).padding(16.dp)) {
            // Read once into a local so the null check smart-casts.
            val detail = selectedDetailCustomer.value
            if (detail != null) {
                CustomerDetailContent(viewModel, detail, showOmset, rupiahFormat) { selectedDetailCustomer.value = null }
                // Leaving the Column here skips the search row and the list; the dialogs below the
                // Scaffold are still composed, because they sit outside this Column.
                return@Column
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = search.value,
                    onValueChange = { search.value = it },
                    modifier = Modifier.weight(1f),
                    label = { Text("Cari nama atau nomor HP", fontSize = 12.sp) },
                    singleLine = true
                )
                // Only sets the flag; the form itself is composed after the Scaffold.
                Button(
                    onClick = { showAddDialog.value = true },
                    modifier = Modifier.padding(top = 8.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PoslinkOrange)
                ) { Text("+ Tambah", fontWeight = FontWeight.Bold) }
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // With no customers this placeholder is the only item, because the items call
                // below then has a count of zero.
                if (customers.isEmpty()) item { Text("Belum ada pelanggan", color = TextMuted, fontSize = 12.sp) }
                // The row builder gets the three selection states, which are what open the detail
                // view, the edit form and the delete confirmation; it is then invoked with the
                // item scope and the index.
                val row = CustomerListItem(
                    customers, context, showOmset, rupiahFormat, selectedDetailCustomer, editingCustomer, deleteConfirmCustomer
                )
                // Keying by customer id keeps each row's state tied to its customer when the list
                // changes; ids must be unique, since Compose rejects duplicate keys in a lazy
                // list.
                items(
                    count = customers.size,
                    key = { customers[it].id },
                    contentType = CustomerListContentType(CustomerHistoryNullContentType, customers)
                ) { row(this, it) }
            }
        }
    }

    // Add and edit share one dialog: when editingCustomer is set its values fill the form, even if
    // showAddDialog is also true.
    if (showAddDialog.value || editingCustomer.value != null) {
        CustomerFormDialog(viewModel, editingCustomer.value) {
            showAddDialog.value = false
            // Both flags are cleared on close so neither path reopens the dialog on the next
            // recomposition.
            editingCustomer.value = null
        }
    }

    // The modal stays open while the state is non-null. Confirm clears it before deleting, so the
    // modal closes at once, and the toast shows the view model's message whether or not the delete
    // succeeded.
    deleteConfirmCustomer.value?.let { customer ->
        SweetConfirmModal(
            type = AlertType.WARNING,
            title = "Hapus Pelanggan?",
            message = "Data pelanggan ${customer.name} akan dihapus.",
            confirmText = "Ya, Hapus",
            cancelText = "Batal",
            confirmColor = DangerRed,
            onConfirm = {
                deleteConfirmCustomer.value = null
                viewModel.deleteCustomer(customer.id) { _, message -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
            },
            onCancel = { deleteConfirmCustomer.value = null }
        )
    }
}

/** Add (customer null) or edit form: name, phone and address. */
@Composable
private fun CustomerFormDialog(viewModel: PosViewModel, customer: CustomerDto?, onClose: () -> Unit) =
    ContactFormDialog(
        if (customer == null) "Tambah Pelanggan" else "Edit Pelanggan",
        listOf("Nama Pelanggan", "Nomor HP", "Alamat"),
        listOf(customer?.name.orEmpty(), customer?.phone.orEmpty(), customer?.address.orEmpty()),
        PoslinkOrange,
        { name, phone, address, onResult -> viewModel.saveCustomer(name, phone, address, customer?.id, onResult) },
        onClose
    )

/** The add and edit form that customers and suppliers share: name, phone and address under [labels]. */
@Composable
internal fun ContactFormDialog(
    title: String,
    labels: List<String>,
    initial: List<String>,
    saveColor: Color,
    save: (String, String, String, (Boolean, String) -> Unit) -> Unit,
    onClose: () -> Unit
) {
    // The context is captured here because the save callback runs outside composition.
    val context = LocalContext.current
    // The fields are read from initial only once, through remember, so changing initial later does
    // not reset them; initial and labels both need at least three entries.
    val name = remember { mutableStateOf(initial[0]) }
    val phone = remember { mutableStateOf(initial[1]) }
    val address = remember { mutableStateOf(initial[2]) }
    // Set before calling save and cleared in its callback, which disables Simpan so a second tap
    // cannot send a duplicate save.
    val isSaving = remember { mutableStateOf(false) }
    // Dismissing or pressing Batal closes without saving, even while a save is still running.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(title, fontWeight = FontWeight.Black, color = TextDark) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(name.value, { name.value = it }, label = { Text(labels[0]) }, singleLine = true)
                OutlinedTextField(phone.value, { phone.value = it }, label = { Text(labels[1]) }, singleLine = true)
                // The address field is not single-line, so it can hold several lines.
                OutlinedTextField(address.value, { address.value = it }, label = { Text(labels[2]) })
            }
        },
        confirmButton = {
            Button(
                enabled = !isSaving.value,
                onClick = {
                    isSaving.value = true
                    save(name.value.trim(), phone.value.trim(), address.value.trim()) { ok, message ->
                        isSaving.value = false
                        // The message shows on both success and failure.
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        // Only a successful save closes the form; after a failure the entered
                        // values stay for correction.
                        if (ok) onClose()
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = saveColor)
            ) { Text("Simpan") }
        },
        dismissButton = { TextButton(onClick = onClose) { Text("Batal") } }
    )
}

/** A customer's purchases in the chosen period, newest first, with the period's omset. */
@Composable
private fun CustomerDetailContent(
    viewModel: PosViewModel,
    customer: CustomerDto,
    showOmset: Boolean,
    rupiahFormat: NumberFormat,
    onBack: () -> Unit
) {
    // Held for the toast that loadCustomerDetail may show.
    val context = LocalContext.current
    // Stays null until the first load succeeds, and keeps its previous value if a later load
    // fails.
    val detail = remember { mutableStateOf<CustomerDetailResponseDto?>(null) }
    // Start and end dates; both start as null and are passed on as null until a period is applied.
    val period = remember { mutableStateOf<Pair<String?, String?>>(null to null) }
    // Keyed on the period only, so applying a new range reloads; the load runs inside the effect's
    // coroutine.
    LaunchedEffect(period.value) { loadCustomerDetail(viewModel, customer.id, period.value, detail, context) }
    // An empty list until detail has loaded.
    val history: List<CustomerHistoryItemDto> = detail.value?.history.orEmpty()
    LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.weight(1f)) {
                    Text(customer.name, fontWeight = FontWeight.Black, color = TextDark, fontSize = 16.sp)
                    // A null or blank address both show "-".
                    Text(customer.address?.ifBlank { null } ?: "-", color = TextMuted, fontSize = 11.sp)
                }
                TextButton(onClick = onBack) { Text("Kembali") }
            }
        }
        item {
            // The filter's third argument is ignored; setting the pair restarts the load effect
            // above.
            AnalyticsPeriodFilterCard(title = "Periode Riwayat", subtitle = "Pilih rentang tanggal belanja pelanggan") { start, end, _ ->
                period.value = start to end
            }
        }
        // While loading, the totals show as 0 because every field falls back to zero.
        if (showOmset) {
            item {
                Surface(shape = RoundedCornerShape(12.dp), color = Color.White, modifier = Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Text("Total Omset: ${rupiahFormat.format(detail.value?.totalOmset ?: 0.0)}", fontWeight = FontWeight.Bold, color = TextDark)
                        Text("${detail.value?.totalOrders ?: 0} transaksi · ${detail.value?.totalItems ?: 0} item", color = TextMuted, fontSize = 12.sp)
                    }
                }
            }
        }
        // Tied to a loaded detail so the "no transactions" text does not flash while the first
        // load runs or after it fails.
        if (detail.value != null && history.isEmpty()) item { Text("Belum ada transaksi pada periode ini", color = TextMuted, fontSize = 12.sp) }
        val row = CustomerHistoryItem(history, showOmset, rupiahFormat)
        // The key lambda casts each element to CustomerHistoryItemDto and uses its saleId, so sale
        // ids in one history must be unique.
        items(
            count = history.size,
            key = CustomerHistoryKey({ (it as CustomerHistoryItemDto).saleId }, history),
            contentType = CustomerHistoryContentType(CustomerHistoryNullContentType, history)
        ) { row(this, it) }
    }
}

/**
 * Fetches a customer's detail for a date range; on success the result replaces detail, and on
 * failure detail is left as it was and a toast shows the error message, or a fixed text when the
 * message is null.
 */
private suspend fun loadCustomerDetail(
    viewModel: PosViewModel,
    customerId: Int,
    period: Pair<String?, String?>,
    detail: MutableState<CustomerDetailResponseDto?>,
    context: android.content.Context
) {
    viewModel.repository.getCustomerDetail(customerId, period.first, period.second)
        .onSuccess { detail.value = it }
        .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat detail pelanggan", Toast.LENGTH_SHORT).show() }
}
