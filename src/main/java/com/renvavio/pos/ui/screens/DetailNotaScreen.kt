/*
 * Shows one sale and runs the actions on it. refreshNota loads the full nota by id or by receipt
 * number into detailData, and also sets the selected customer and the due-date input from the
 * sale, so the dialogs open on the current values. Each dialog has its own remembered flag and
 * inputs, and its confirm launches a helper on the screen's scope that receives those states along
 * with everything refreshNota needs. The shipping controls call the repository directly and reload
 * the nota on success. The action area is hidden for cancelled sales, and the shipping card
 * appears only for online sales.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.FullDetailNotaResponse
import com.renvavio.pos.ui.components.AlertType
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.components.SweetAlertModal
import com.renvavio.pos.ui.components.SweetConfirmModal
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.DangerRed
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.PrimaryBlue
import com.renvavio.pos.ui.theme.SuccessGreen
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.theme.WarningOrange
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.text.NumberFormat
import java.time.LocalDate
import java.util.Locale

/**
 * One sale, found by its id or (from a receipt) its number: header, lines and payments; pay its
 * debt, change its customer or due date, cancel it, its shipping, and the way to edit its lines.
 */
@Composable
fun DetailNotaScreen(
    viewModel: PosViewModel,
    saleId: Int?,
    receiptNo: String,
    onNavigateBack: () -> Unit,
    onNavigateTo: (String) -> Unit
) {
    // The context and scope are held for toasts and for work launched from click handlers, which
    // run outside composition.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Grouping only; amounts get a hand-written "Rp " prefix.
    val fmt = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    // The last successfully loaded nota; a failed reload leaves it unchanged.
    val detailData = remember { mutableStateOf<FullDetailNotaResponse?>(null) }
    // Set only while refreshNota's request runs, which tells "loading" apart from "not found".
    val isLoading = remember { mutableStateOf(false) }
    // 0 until a load copies in the sale's customer id; the change-customer dialog highlights the
    // entry with this id.
    val selectedCustomerId = remember { mutableIntStateOf(0) }
    val inputDueDate = remember { mutableStateOf("") }
    val showPayDebtDialog = remember { mutableStateOf(false) }
    val inputPayAmount = remember { mutableStateOf("") }
    // The payment method starts as "Tunai" and stays on the last chip picked for as long as the
    // screen lives.
    val selectedPayMethod = remember { mutableStateOf("Tunai") }
    // Today's date in ISO yyyy-MM-dd form, taken once when the screen is first composed.
    val inputPayDate = remember { mutableStateOf(LocalDate.now().toString()) }
    val showChangeCustomerDialog = remember { mutableStateOf(false) }
    val customerSearchQuery = remember { mutableStateOf("") }
    val showEditDueDateDialog = remember { mutableStateOf(false) }
    val showCancelNotaConfirmDialog = remember { mutableStateOf(false) }
    // Title and message for the success alert; the alert shows while this is non-null.
    val sweetAlertData = remember { mutableStateOf<Pair<String, String>?>(null) }
    // The shipping inputs start empty and are not filled from the sale.
    val inputResi = remember { mutableStateOf("") }
    val inputEkspedisi = remember { mutableStateOf("") }
    // Bundles every state refreshNota writes, so each action can reload the nota with a single
    // call.
    val reload = { refreshNota(scope, isLoading, viewModel, saleId, receiptNo, detailData, selectedCustomerId, inputDueDate, context) }

    // Loads on entry and again whenever the id or the receipt number changes.
    LaunchedEffect(saleId, receiptNo) { reload() }

    val data = detailData.value
    val sale = data?.sale
    Scaffold(
        containerColor = LightBg,
        topBar = { PosTopAppBar(title = "Detail Nota", subtitle = sale?.receiptNo ?: receiptNo, onNavigateBack = onNavigateBack) }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // With no sale, the list shows a single line chosen by isLoading, and nothing below it
            // is built.
            if (sale == null) {
                item { Text(if (isLoading.value) "Memuat nota..." else "Nota tidak ditemukan", color = TextMuted, fontSize = 13.sp) }
                return@LazyColumn
            }
            item {
                NotaCard {
                    Row {
                        Text(sale.receiptNo, color = TextDark, fontSize = 16.sp, fontWeight = FontWeight.Black)
                        Spacer(Modifier.weight(1f))
                        // A cancelled sale shows BATAL even when it is also marked paid.
                        val (label, color) = when {
                            sale.isBatal -> "BATAL" to DangerRed
                            sale.isLunas -> "LUNAS" to SuccessGreen
                            else -> "BELUM LUNAS" to WarningOrange
                        }
                        Text(label, color = color, fontSize = 12.sp, fontWeight = FontWeight.Black)
                    }
                    Text("${sale.createdAt} • ${sale.paymentMethod} • ${sale.saleType}", color = TextMuted, fontSize = 11.sp)
                    Text("Pelanggan: ${sale.customerName} (${sale.customerPhone})", color = TextDark, fontSize = 13.sp)
                    // The due-date line is skipped for a null or blank date.
                    if (!sale.dueDate.isNullOrBlank()) Text("Jatuh tempo: ${sale.dueDate}", color = TextDark, fontSize = 13.sp)
                    Text("Total Rp ${fmt.format(sale.totalAmount)} • Dibayar Rp ${fmt.format(sale.paidAmount)}", color = TextDark, fontSize = 13.sp)
                    // The shortfall line appears only for a positive amount.
                    if (sale.kekurangan > 0) {
                        Text("Kekurangan Rp ${fmt.format(sale.kekurangan)}", color = DangerRed, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
            item {
                NotaCard {
                    Text("Item", color = TextDark, fontWeight = FontWeight.Bold)
                    // data is non-null here because sale was read from it.
                    data.items.forEach { item ->
                        Row {
                            // The IMEI line is added only when imeiSn is non-null.
                            Text(
                                "${item.productName}${item.imeiSn?.let { "\nIMEI: $it" }.orEmpty()}\n${item.qty} x Rp ${fmt.format(item.sellingPrice)}",
                                color = TextDark, fontSize = 12.sp, modifier = Modifier.weight(1f)
                            )
                            Text("Rp ${fmt.format(item.subtotal)}", color = TextDark, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
            item {
                NotaCard {
                    Text("Riwayat Pembayaran", color = TextDark, fontWeight = FontWeight.Bold)
                    if (data.payments.isEmpty()) Text("Belum ada pembayaran", color = TextMuted, fontSize = 12.sp)
                    data.payments.forEach { pay ->
                        Text("${pay.paymentDate} • ${pay.paymentMethod} • Rp ${fmt.format(pay.amount)}", color = TextDark, fontSize = 12.sp)
                    }
                }
            }
            // A cancelled sale offers no actions and no shipping controls.
            if (!sale.isBatal) {
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Payment is offered only while the sale is not fully paid.
                        if (!sale.isLunas) {
                            Button(onClick = { showPayDebtDialog.value = true }, modifier = Modifier.fillMaxWidth()) { Text("Bayar / Lunasi") }
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            OutlinedButton(onClick = { showChangeCustomerDialog.value = true }, modifier = Modifier.weight(1f)) { Text("Ganti Pelanggan") }
                            OutlinedButton(onClick = { showEditDueDateDialog.value = true }, modifier = Modifier.weight(1f)) { Text("Jatuh Tempo") }
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Editing the lines opens another screen through the "edit_nota/<id>"
                            // route.
                            OutlinedButton(onClick = { onNavigateTo("edit_nota/${sale.id}") }, modifier = Modifier.weight(1f)) { Text("Edit Nota") }
                            OutlinedButton(onClick = { showCancelNotaConfirmDialog.value = true }, modifier = Modifier.weight(1f)) {
                                Text("Batalkan Nota", color = DangerRed)
                            }
                        }
                    }
                }
                // The case-insensitive match lets "online" or "ONLINE" also show the shipping
                // card.
                if (sale.saleType.equals("Online", ignoreCase = true)) {
                    item {
                        NotaCard {
                            Text("Pengiriman: ${sale.statusPengiriman}", color = TextDark, fontWeight = FontWeight.Bold)
                            Text("Resi: ${sale.noResi ?: "-"} (${sale.ekspedisi ?: "-"})", color = TextMuted, fontSize = 12.sp)
                            OutlinedTextField(inputResi.value, { inputResi.value = it }, label = { Text("No. Resi") }, singleLine = true)
                            OutlinedTextField(inputEkspedisi.value, { inputEkspedisi.value = it }, label = { Text("Ekspedisi") }, singleLine = true)
                            // The inputs are sent trimmed; on success the nota reloads so the Resi
                            // line shows the saved values, while the inputs keep their text.
                            Button(onClick = {
                                scope.launch {
                                    viewModel.repository.saveNotaResi(sale.id, inputResi.value.trim(), inputEkspedisi.value.trim())
                                        .onSuccess { reload() }.onFailure { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() }
                                }
                            }) { Text("Simpan Resi") }
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                // The chip whose text exactly matches statusPengiriman is shown
                                // selected; a tap sends its status even if that status is already
                                // set, and on success the nota reloads.
                                listOf("Sedang Diproses", "Dikirim", "Selesai").forEach { status ->
                                    FilterChip(
                                        selected = sale.statusPengiriman == status,
                                        onClick = {
                                            scope.launch {
                                                viewModel.repository.updateNotaShipStatus(sale.id, status)
                                                    .onSuccess { reload() }.onFailure { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() }
                                            }
                                        },
                                        label = { Text(status, fontSize = 11.sp) }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Every dialog also needs a loaded sale, so none can open before the nota arrives.
    if (sale != null && showPayDebtDialog.value) {
        AlertDialog(
            onDismissRequest = { showPayDebtDialog.value = false },
            title = { Text("Bayar Hutang") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Sisa tagihan Rp ${fmt.format(sale.kekurangan)}", color = DangerRed, fontWeight = FontWeight.Bold)
                    // Non-digits are removed as the user types, so "1.500" becomes "1500", which
                    // parses as 1500.0 below.
                    OutlinedTextField(inputPayAmount.value, { inputPayAmount.value = it.filter(Char::isDigit) }, label = { Text("Nominal Bayar") }, singleLine = true)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        listOf("Tunai", "Transfer", "QRIS").forEach { method ->
                            FilterChip(selected = selectedPayMethod.value == method, onClick = { selectedPayMethod.value = method }, label = { Text(method) })
                        }
                    }
                    // The date is free text; nothing here checks it against the format in the
                    // label.
                    OutlinedTextField(inputPayDate.value, { inputPayDate.value = it }, label = { Text("Tanggal Bayar (yyyy-MM-dd)") }, singleLine = true)
                }
            },
            confirmButton = {
                Button(onClick = {
                    val amount = inputPayAmount.value.toDoubleOrNull()
                    if (amount == null || amount <= 0) {
                        // An empty or zero amount stops here, and nothing is sent.
                        Toast.makeText(context, "Nominal pembayaran wajib diisi", Toast.LENGTH_SHORT).show()
                    } else scope.launch {
                        // Receives the dialog flag, the payment inputs, and all the states
                        // refreshNota takes.
                        payDebtAction(
                            viewModel, sale, amount, selectedPayMethod, inputPayDate, context, showPayDebtDialog,
                            scope, isLoading, saleId, receiptNo, detailData, selectedCustomerId, inputDueDate
                        )
                    }
                }) { Text("Simpan Pembayaran") }
            },
            dismissButton = { TextButton(onClick = { showPayDebtDialog.value = false }) { Text("Batal") } }
        )
    }

    if (sale != null && showChangeCustomerDialog.value) {
        AlertDialog(
            onDismissRequest = { showChangeCustomerDialog.value = false },
            title = { Text("Ganti Pelanggan") },
            text = {
                Column(Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The query filters only the customers that came with the nota; a blank query
                    // lists them all.
                    OutlinedTextField(customerSearchQuery.value, { customerSearchQuery.value = it }, label = { Text("Cari pelanggan") }, singleLine = true)
                    // Matches on name only, ignoring case.
                    data?.customers.orEmpty()
                        .filter { customerSearchQuery.value.isBlank() || it.name.contains(customerSearchQuery.value, ignoreCase = true) }
                        .forEach { customer ->
                            val selected = selectedCustomerId.intValue == customer.id
                            // A tap only changes the selected id; nothing is saved until Simpan.
                            Surface(
                                modifier = Modifier.fillMaxWidth().clickable { selectedCustomerId.intValue = customer.id },
                                shape = RoundedCornerShape(8.dp),
                                color = if (selected) Color(0xFFEFF6FF) else Color.White,
                                border = BorderStroke(1.dp, if (selected) PrimaryBlue else BorderColor)
                            ) { Text("${customer.name} • ${customer.phone}", Modifier.padding(10.dp), fontSize = 13.sp) }
                        }
                }
            },
            confirmButton = {
                Button(onClick = {
                    scope.launch {
                        // Receives the selected id, the dialog flag, the search query, and the
                        // states needed for a reload.
                        changeCustomerAction(
                            viewModel, sale, selectedCustomerId, context, showChangeCustomerDialog, customerSearchQuery,
                            scope, isLoading, saleId, receiptNo, detailData, inputDueDate
                        )
                    }
                }) { Text("Simpan") }
            },
            dismissButton = { TextButton(onClick = { showChangeCustomerDialog.value = false }) { Text("Batal") } }
        )
    }

    // The date field starts from the sale's due date, or empty text, as set by the last reload.
    if (sale != null && showEditDueDateDialog.value) {
        AlertDialog(
            onDismissRequest = { showEditDueDateDialog.value = false },
            title = { Text("Edit Jatuh Tempo") },
            text = { OutlinedTextField(inputDueDate.value, { inputDueDate.value = it }, label = { Text("Tanggal (yyyy-MM-dd)") }, singleLine = true) },
            confirmButton = {
                Button(onClick = {
                    scope.launch {
                        // Receives the due-date input, the dialog flag, and the states needed for
                        // a reload.
                        editDueDateAction(
                            viewModel, sale, inputDueDate, context, showEditDueDateDialog,
                            scope, isLoading, saleId, receiptNo, detailData, selectedCustomerId
                        )
                    }
                }) { Text("Simpan") }
            },
            dismissButton = { TextButton(onClick = { showEditDueDateDialog.value = false }) { Text("Batal") } }
        )
    }

    // The confirm runs cancelNotaAction on the screen's scope; Tidak only clears the flag.
    if (sale != null && showCancelNotaConfirmDialog.value) {
        SweetConfirmModal(
            type = AlertType.WARNING,
            title = "Batalkan Nota?",
            message = "Nota ${sale.receiptNo} akan dibatalkan. Stok produk dan kas/bank disesuaikan otomatis.",
            confirmText = "Ya, Batalkan",
            cancelText = "Tidak",
            confirmColor = DangerRed,
            onConfirm = {
                scope.launch {
                    // cancelNotaAction is the only helper given sweetAlertData, the state that
                    // drives the success alert below.
                    cancelNotaAction(
                        viewModel, sale, showCancelNotaConfirmDialog, scope, isLoading, saleId, receiptNo,
                        detailData, selectedCustomerId, inputDueDate, context, sweetAlertData
                    )
                }
            },
            onCancel = { showCancelNotaConfirmDialog.value = false }
        )
    }

    // OK clears the pair, which removes the alert.
    sweetAlertData.value?.let { (title, message) ->
        SweetAlertModal(type = AlertType.SUCCESS, title = title, message = message, actionText = "OK") { sweetAlertData.value = null }
    }
}

/**
 * A white bordered card that stacks its content with 4 dp spacing; every section of the nota uses
 * it.
 */
@Composable
private fun NotaCard(content: @Composable ColumnScope.() -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Color.White,
        border = BorderStroke(1.dp, BorderColor)
    ) { Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp), content = content) }
}

/** Loads the nota again; the customer and due-date inputs start from what it holds. */
internal fun refreshNota(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    viewModel: PosViewModel,
    saleId: Int?,
    receiptNo: String,
    detailData: MutableState<FullDetailNotaResponse?>,
    selectedCustomerId: MutableIntState,
    inputDueDate: MutableState<String>,
    context: Context
) {
    // Each call starts its own coroutine, and an earlier request is not cancelled, so when two
    // overlap the one that finishes last sets the shown data.
    scope.launch {
        // Set before the request, so the empty state reads "loading" instead of "not found".
        isLoading.value = true
        // A blank receipt number is sent as null, which leaves the id as the only lookup value.
        viewModel.repository.getFullDetailNota(saleId, receiptNo.ifBlank { null })
            .onSuccess {
                detailData.value = it
                // Copying the customer id and due date here resets any unsaved dialog choices to
                // the values saved on the server.
                selectedCustomerId.intValue = it.sale.customerId
                // A null due date becomes empty text for the input.
                inputDueDate.value = it.sale.dueDate.orEmpty()
            }
            .onFailure { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() }
        // Cleared after both success and failure.
        isLoading.value = false
    }
}
