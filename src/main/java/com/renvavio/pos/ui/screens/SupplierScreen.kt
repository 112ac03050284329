/*
 * Shows the supplier list and, in its place, one supplier's supply detail. Which of the two is
 * drawn depends only on whether selectedDetailSupplier holds a supplier. Three nullable state
 * holders and an add flag, all kept in SupplierScreen, drive the detail view, the add/edit form
 * and the delete prompt, and the card content receives them so it can write into them. The list
 * comes from the view model's suppliers flow. It is requested on first show, from the refresh
 * action and after a successful save. The detail view loads its own data from the repository for
 * the chosen period and renders its rows through SupplierHistoryItem.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.SupplierDetailResponseDto
import com.renvavio.pos.data.api.SupplierDto
import com.renvavio.pos.data.api.SupplierHistoryItemDto
import com.renvavio.pos.ui.components.AlertType
import com.renvavio.pos.ui.components.AnalyticsPeriodFilterCard
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.components.SweetConfirmModal
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.DangerRed
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import java.util.Locale

/**
 * "Supplier": supplier cards with add/edit, delete and the phone chip, and a supplier's detail
 * with the stock received in a period. Gudang sees no amounts.
 */
@Composable
fun SupplierScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val suppliers = viewModel.suppliers.collectAsState().value
    // Any role other than Gudang, compared without case, sees prices, so an empty role also sees
    // them.
    val showPrice = !viewModel.tokenManager.userRole.equals("Gudang", ignoreCase = true)
    // Remembered so the formatter is built once; the id-ID locale groups thousands with dots, so
    // 1500000 prints as 1.500.000.
    val format = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    val selectedDetailSupplier = remember { mutableStateOf<SupplierDto?>(null) }
    val editingSupplier = remember { mutableStateOf<SupplierDto?>(null) }
    val deleteConfirmSupplier = remember { mutableStateOf<SupplierDto?>(null) }
    val showAddDialog = remember { mutableStateOf(false) }

    // Keyed on Unit, so the list is requested once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { viewModel.refreshSuppliers() }

    Scaffold(
        topBar = {
            PosTopAppBar(
                title = "Supplier",
                subtitle = "${suppliers.size} supplier terdaftar",
                icon = Icons.Filled.LocalShipping,
                iconTint = Color(0xFFF59E0B),
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout,
                actions = {
                    IconButton(onClick = { viewModel.refreshSuppliers() }) {
                        Icon(Icons.Filled.Refresh, contentDescription = "Refresh")
                    }
                }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).background(LightBg).padding(16.dp)) {
            // While a supplier is selected, the detail replaces the add button and the list:
            // return@Column skips the rest of this column, and the back action clears the
            // selection to bring the list back.
            val detail = selectedDetailSupplier.value
            if (detail != null) {
                SupplierDetailContent(viewModel, detail, showPrice, format) { selectedDetailSupplier.value = null }
                return@Column
            }
            Button(
                onClick = { showAddDialog.value = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF))
            ) { Text("+ Tambah Supplier", fontWeight = FontWeight.Bold) }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The placeholder goes in front of items, whose count is then zero, so an empty
                // list shows only this text.
                if (suppliers.isEmpty()) item { Text("Belum ada supplier", color = TextMuted, fontSize = 12.sp) }
                // Keys come from supplier ids, and LazyColumn requires them to be unique within
                // the list.
                items(
                    count = suppliers.size,
                    key = ItemsKeyAlt({ it.id }, suppliers),
                    contentType = ItemsContentTypeAlt({ null }, suppliers)
                ) { index ->
                    val supplier = suppliers[index]
                    // First two letters of the name, "SU" when there is no usable name
                    val initial = (supplier.namaSupplier ?: "").take(2).uppercase().ifBlank { "SU" }
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        color = Color.White,
                        border = BorderStroke(1.dp, BorderColor),
                        shadowElevation = 1.dp
                    ) {
                        // The card gets the three state holders this screen reads: a supplier
                        // written to the first opens the detail view, one written to the second
                        // opens the edit form, and one written to the third opens the delete
                        // prompt. The built content is invoked at once.
                        SupplierCardContent(
                            initial, supplier, context, showPrice, format, selectedDetailSupplier, editingSupplier, deleteConfirmSupplier
                        )()
                    }
                }
            }
        }
    }

    // One form serves both add and edit. When editingSupplier is set it wins and the form is in
    // edit mode, even if the add flag is also true. Closing clears both, so neither one reopens
    // the form.
    if (showAddDialog.value || editingSupplier.value != null) {
        SupplierFormDialog(viewModel, editingSupplier.value) {
            showAddDialog.value = false
            editingSupplier.value = null
        }
    }

    // The prompt shows while a supplier is marked. Confirm clears the mark before calling delete,
    // so the modal closes without waiting, and the toast shows the view model's message whatever
    // the outcome.
    deleteConfirmSupplier.value?.let { supplier ->
        SweetConfirmModal(
            type = AlertType.WARNING,
            title = "Hapus Supplier?",
            message = "Data supplier ${supplier.namaSupplier.orEmpty()} akan dihapus.",
            confirmText = "Ya, Hapus",
            cancelText = "Batal",
            confirmColor = DangerRed,
            onConfirm = {
                deleteConfirmSupplier.value = null
                viewModel.deleteSupplier(supplier.id) { _, message -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
            },
            onCancel = { deleteConfirmSupplier.value = null }
        )
    }
}

/** Add (supplier null) or edit form: name, phone and address. */
@Composable
private fun SupplierFormDialog(viewModel: PosViewModel, supplier: SupplierDto?, onClose: () -> Unit) =
    ContactFormDialog(
        if (supplier == null) "Tambah Supplier" else "Edit Supplier",
        listOf("Nama Supplier", "Telepon", "Alamat"),
        listOf(supplier?.namaSupplier.orEmpty(), supplier?.telepon.orEmpty(), supplier?.alamat.orEmpty()),
        Color(0xFF0066FF),
        { nama, telepon, alamat, onResult ->
            viewModel.saveSupplier(nama, telepon, alamat, supplier?.id) { ok, message ->
                if (ok) viewModel.refreshSuppliers()
                // A successful save starts a list refresh before the result is passed back; a
                // failure is only passed back, and the list stays as it was. The supplier's id
                // goes to saveSupplier as null when adding.
                onResult(ok, message)
            }
        },
        onClose
    )

/** The stock the supplier delivered in the chosen period, with its totals. */
@Composable
private fun SupplierDetailContent(
    viewModel: PosViewModel,
    supplier: SupplierDto,
    showPrice: Boolean,
    format: NumberFormat,
    onBack: () -> Unit
) {
    // Captured here for the toasts raised by loadSupplierDetail.
    val context = LocalContext.current
    val detail = remember { mutableStateOf<SupplierDetailResponseDto?>(null) }
    // Start and end of the period, both null at first, so the first load calls getSupplierDetail
    // without bounds.
    val period = remember { mutableStateOf<Pair<String?, String?>>(null to null) }
    // Keyed on the period pair, which compares by value: picking the same start and end again does
    // not reload, and a new pair cancels a load still running and starts another. The previous
    // detail stays on screen until a new load succeeds.
    LaunchedEffect(period.value) { loadSupplierDetail(viewModel, supplier.id, period.value, detail, context) }
    // A detail not yet loaded and a null history both give an empty list here.
    val history: List<SupplierHistoryItemDto> = detail.value?.history.orEmpty()
    // Built on every recomposition with the current history, so the rows read the same list that
    // the index below is taken from.
    val row = SupplierHistoryItem(history, showPrice, format)
    LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.weight(1f)) {
                    Text(supplier.namaSupplier.orEmpty(), fontWeight = FontWeight.Black, color = TextDark, fontSize = 16.sp)
                    Text(supplier.alamat?.ifBlank { null } ?: "-", color = TextMuted, fontSize = 11.sp)
                }
                TextButton(onClick = onBack) { Text("Kembali") }
            }
        }
        item {
            // Only start and end are kept; the callback's third value is ignored.
            AnalyticsPeriodFilterCard(title = "Periode Pasokan", subtitle = "Pilih rentang tanggal barang masuk") { start, end, _ ->
                period.value = start to end
            }
        }
        item {
            Surface(shape = RoundedCornerShape(12.dp), color = Color.White, modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    // Before the first answer the totals read 0. The amount is cut to whole
                    // rupiah, so 1234567.9 shows as Rp 1.234.567.
                    Text("${detail.value?.totalUnitMasuk ?: 0} unit masuk", fontWeight = FontWeight.Bold, color = TextDark)
                    if (showPrice) Text("Total Pasokan: Rp ${format.format((detail.value?.totalNilaiPasokan ?: 0.0).toLong())}", color = TextMuted, fontSize = 12.sp)
                }
            }
        }
        // Requires a loaded detail, so the empty note does not show while the first request is
        // still running.
        if (detail.value != null && history.isEmpty()) item { Text("Belum ada barang masuk pada periode ini", color = TextMuted, fontSize = 12.sp) }
        items(
            count = history.size,
            key = SupplierHistoryKey({ (it as SupplierHistoryItemDto).id }, history),
            contentType = SupplierHistoryContentType(SupplierHistoryNullContentType, history)
        ) { index ->
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    InvoiceNumberLabel(history[index])
                    Text(history[index].dateIn, color = TextMuted, fontSize = 10.sp)
                }
                // Every row draws through the one shared SupplierHistoryItem instance, which gets
                // the index, not the item.
                with(row) { invoke(index) }
            }
        }
    }
}

/**
 * Asks the repository for one supplier's detail between the given bounds. Success replaces the
 * detail state. Failure only shows a toast with the error message, or a fallback text, and leaves
 * earlier detail in place. It runs inside LaunchedEffect, so leaving the screen or changing the
 * period cancels it.
 */
private suspend fun loadSupplierDetail(
    viewModel: PosViewModel,
    supplierId: Int,
    period: Pair<String?, String?>,
    detail: MutableState<SupplierDetailResponseDto?>,
    context: Context
) {
    viewModel.repository.getSupplierDetail(supplierId, period.first, period.second)
        .onSuccess { detail.value = it }
        .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat detail supplier", Toast.LENGTH_SHORT).show() }
}

// ---- Parts of the supplier card and history rows

@Composable
internal fun InitialLabel(initial: String) {
    Box(contentAlignment = Alignment.Center) {
        Text(initial, color = Color(0xFFD97706), fontSize = 14.sp, fontWeight = FontWeight.Black)
    }
}

/** Units received, in the blue chip beside the name. */
@Composable
internal fun SupplierDetails(supplier: SupplierDto) {
    // Reads totalUnitMasuk from the list item itself, so it needs no detail load.
    Text(
        "${supplier.totalUnitMasuk} unit",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = Color(0xFF0066FF), fontSize = 10.sp, fontWeight = FontWeight.Bold
    )
}

@Composable
internal fun PhoneText(telepon: String) {
    Text(
        "\uD83D\uDCDE $telepon",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = Color(0xFF16A34A), fontSize = 11.sp, fontWeight = FontWeight.Bold
    )
}

@Composable
internal fun DetailButtonLabel() = Text("Detail", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = Color.White)

@Composable
internal fun EditButtonLabel() = Text("Edit", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = Color.White)

@Composable
internal fun DeleteButtonLabel() = Text("Hapus", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = Color.White)

/** A small pill of text; grey unless colours are given. */
@Composable
internal fun Chip(text: String, fg: Color = Color(0xFF475569), bg: Color = Color(0xFFF1F5F9)) {
    // A 50 dp corner radius is more than half the height of this small text, which rounds the ends
    // fully into a pill.
    Surface(shape = RoundedCornerShape(50.dp), color = bg) {
        Text(text, modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp), color = fg, fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }
}
