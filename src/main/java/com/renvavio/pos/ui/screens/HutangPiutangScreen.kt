/*
 * Shows customers' unpaid credit invoices as one card per customer, each with a total, and lets
 * the user pay a single invoice or settle all of a customer's invoices at once. Debts come from
 * the view model's debts state, which is refreshed on entry and from the top bar. They are grouped
 * and sorted here whenever that state changes. Two nullable states drive the dialogs: massPayGroup
 * for the settle-all confirmation and singlePayItem for the single-invoice payment; setting one
 * shows its dialog and clearing it hides it. The helpers at the end build the click lambdas and
 * the pieces of the customer and invoice cards.
 */
package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Calculate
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.BatchDebtPayItem
import com.renvavio.pos.data.api.DebtItemDto
import com.renvavio.pos.data.api.PayDebtPayload
import com.renvavio.pos.ui.components.AlertType
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.components.SweetConfirmModal
import com.renvavio.pos.ui.theme.DangerBg
import com.renvavio.pos.ui.theme.DangerRed
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * "Hutang": the unpaid credit sales grouped by customer, largest debt first; a group opens to its
 * invoices, each payable alone, or all of a customer's at once.
 */
@Composable
fun HutangPiutangScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val debts by viewModel.debts.collectAsState()
    // Uses the Indonesian number format, so amounts use dots as thousands separators; 1500000
    // shows as 1.500.000.
    val rupiahFormat = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    // Fixed when the screen is first composed. In yyyy-MM-dd form, plain string order matches date
    // order, and isDebtOverdue relies on that.
    val today = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) }
    // Keyed by customer name, the same key the list items use; customerRowClick writes the flipped
    // value for one name.
    val expandedCustomers = remember { mutableStateMapOf<String, Boolean>() }
    val massPayGroup = remember { mutableStateOf<CustomerDebtGroup?>(null) }
    val singlePayItem = remember { mutableStateOf<DebtItemDto?>(null) }
    // Recomputed only when debts changes. Invoices with the same customerName fall into one group,
    // whose total adds up sisaHutang; the group is marked due if any invoice in it is overdue.
    // Example: A, with 100000 and 50000 left, totals 150000 and is listed after B, whose one
    // invoice has 200000 left.
    val groups = remember(debts, today) {
        debts.groupBy { it.customerName }
            .map { (name, invoices) ->
                CustomerDebtGroup(name, invoices.sumOf { it.sisaHutang }, invoices, invoices.any { isDebtOverdue(it, today) })
            }
            .sortedByDescending { it.totalHutang }
    }

    // Runs once when the screen enters composition, so the list is current without the user
    // pressing refresh.
    LaunchedEffect(Unit) { viewModel.refreshDebts() }

    Scaffold(
        topBar = {
            PosTopAppBar(
                title = "Hutang Piutang",
                subtitle = "${groups.size} pelanggan berhutang",
                icon = Icons.Filled.Calculate,
                iconTint = DangerRed,
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout,
                actions = {
                    IconButton(onClick = { viewModel.refreshDebts() }) {
                        Icon(Icons.Filled.Refresh, contentDescription = "Refresh")
                    }
                }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).background(LightBg).padding(16.dp)) {
            Surface(shape = RoundedCornerShape(12.dp), color = DangerBg, modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Text("Total Piutang", color = Color(0xFF991B1B), fontSize = 11.sp)
                    // The grand total adds up the group totals and drops any fraction when
                    // converting to Long before formatting.
                    Text(
                        "Rp ${rupiahFormat.format(groups.sumOf { it.totalHutang }.toLong())}",
                        color = DangerRed, fontSize = 18.sp, fontWeight = FontWeight.Black
                    )
                }
            }
            // Built on each recomposition and shared by every item; it receives the states that
            // the expand toggle and the two dialogs below read.
            val groupItem = DebtCreditGroupItem(groups, expandedCustomers, rupiahFormat, massPayGroup, today, singlePayItem)
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                if (groups.isEmpty()) item { Text("Tidak ada piutang pelanggan", color = TextMuted, fontSize = 12.sp) }
                // Items are keyed by customer name, which groupBy makes unique, so each item's
                // composition follows its customer when changed totals reorder the list.
                items(count = groups.size, key = { groups[it].customerName }) { index -> with(groupItem) { Item(index) } }
            }
        }
    }

    // Confirming clears massPayGroup first, then pays every invoice of the group for its full
    // remaining amount in one payload; the view model's message is shown whatever the outcome.
    massPayGroup.value?.let { group ->
        SweetConfirmModal(
            type = AlertType.WARNING,
            title = "Lunasi Semua Nota?",
            message = "${group.invoices.size} nota ${group.customerName} sebesar Rp ${rupiahFormat.format(group.totalHutang.toLong())} akan dilunasi.",
            confirmText = "Ya, Lunasi",
            cancelText = "Batal",
            confirmColor = Color(0xFF0066FF),
            onConfirm = {
                massPayGroup.value = null
                val payload = PayDebtPayload(items = group.invoices.map { BatchDebtPayItem(it.id, it.sisaHutang) })
                viewModel.payDebt(payload) { _, message -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
            },
            onCancel = { massPayGroup.value = null }
        )
    }

    // Shown while an invoice is chosen; the dialog clears singlePayItem itself when payment
    // succeeds or the dialog is dismissed.
    singlePayItem.value?.let { dto -> PayDebtDialog(viewModel, dto, rupiahFormat, singlePayItem) }
}

/** Overdue when flagged due, or its due date (yyyy-MM-dd) is today or earlier, as the invoice cards mark it. */
private fun isDebtOverdue(dto: DebtItemDto, today: String) = dto.isDue || (!dto.dueDate.isNullOrBlank() && dto.dueDate <= today)

/** Pays one invoice: the amount starts at what remains and may be lowered. */
@Composable
private fun PayDebtDialog(viewModel: PosViewModel, dto: DebtItemDto, rupiahFormat: NumberFormat, singlePayItem: MutableState<DebtItemDto?>) {
    val context = LocalContext.current
    // Starts as the whole remaining debt with the fraction dropped, so 250000.0 becomes "250000".
    val amount = remember { mutableStateOf(dto.sisaHutang.toLong().toString()) }
    AlertDialog(
        onDismissRequest = { singlePayItem.value = null },
        title = { Text("Bayar ${dto.invoiceNumber}", fontWeight = FontWeight.Black, color = TextDark) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Sisa hutang Rp ${rupiahFormat.format(dto.sisaHutang.toLong())}", color = TextMuted, fontSize = 12.sp)
                // Free text with a number keyboard. The confirm button strips dots and commas
                // before parsing, so "150.000" pays 150000, and text that is still not a number
                // pays 0.
                OutlinedTextField(
                    value = amount.value,
                    onValueChange = { amount.value = it },
                    label = { Text("Nominal Bayar") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    val nominal = amount.value.replace(".", "").replace(",", "").toDoubleOrNull() ?: 0.0
                    viewModel.payDebt(PayDebtPayload(saleId = dto.id, nominalBayar = nominal)) { ok, message ->
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        // Closes only on success; after a failure the dialog stays open with the
                        // entered amount, so it can be corrected.
                        if (ok) singlePayItem.value = null
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981))
            ) { Text("Bayar") }
        },
        dismissButton = { TextButton(onClick = { singlePayItem.value = null }) { Text("Batal") } }
    )
}

// ---- Parts of the debtor card (DebtCreditCustomerRow) and its invoices

internal fun customerRowClick(expandedCustomers: SnapshotStateMap<String, Boolean>, group: CustomerDebtGroup, isExpanded: Boolean): () -> Unit =
    { expandedCustomers[group.customerName] = !isExpanded }

/**
 * Returns a lambda instead of acting, so a caller can pass it straight as an onClick. The same
 * holds for customerRowClick above, which stores the flipped isExpanded under the group's name.
 */
internal fun massPayClick(group: CustomerDebtGroup, massPayGroup: MutableState<CustomerDebtGroup?>): () -> Unit =
    { massPayGroup.value = group }

@Composable
internal fun customerInitialContent(group: CustomerDebtGroup, initial: String) {
    Box(contentAlignment = Alignment.Center) {
        // Uses DangerRed when the group has any overdue invoice.
        Text(initial, color = if (group.hasDue) DangerRed else Color(0xFF0066FF), fontSize = 13.sp, fontWeight = FontWeight.Black)
    }
}

@Composable
internal fun customerAmountContent(rupiahFormat: NumberFormat, group: CustomerDebtGroup) {
    // The total drops any fraction before formatting.
    Text(
        "Rp ${rupiahFormat.format(group.totalHutang.toLong())}",
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold
    )
}

@Composable
internal fun massPayButtonContent() = Text("Lunasi Semua", fontSize = 11.sp, fontWeight = FontWeight.Bold)

/** One invoice: number, dates, amounts, the overdue mark and its pay button. */
@Composable
internal fun DebtInvoiceCardContent(dto: DebtItemDto, overdue: Boolean, rupiahFormat: NumberFormat, singlePayItem: MutableState<DebtItemDto?>) {
    // The details column takes the remaining width through weight, which keeps the pay button at
    // the right edge at its own size.
    Row(Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(dto.invoiceNumber, color = Color(0xFF0066FF), fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                // overdue comes from the caller, so both this badge and the red due date follow
                // whatever test the caller applied.
                if (overdue) {
                    Surface(shape = RoundedCornerShape(50.dp), color = DangerRed, modifier = Modifier.padding(start = 6.dp)) {
                        Text("JATUH TEMPO", modifier = Modifier.padding(horizontal = 6.dp, vertical = 1.dp), color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Black)
                    }
                }
            }
            // A missing due date shows "-", and in isDebtOverdue it makes an invoice overdue only
            // if isDue is set.
            Text("Tempo: ${dto.dueDate ?: "-"}", color = if (overdue) DangerRed else TextMuted, fontSize = 10.5.sp)
            // All three amounts drop their fraction, so Tagihan minus Dibayar can differ from Sisa
            // by less than one rupiah when the values have decimals.
            Text(
                "Tagihan Rp ${rupiahFormat.format(dto.totalTagihan.toLong())} · Dibayar Rp ${rupiahFormat.format(dto.sudahDibayar.toLong())}",
                color = TextMuted, fontSize = 10.sp
            )
            Spacer(Modifier.height(2.dp))
            Text("Sisa Rp ${rupiahFormat.format(dto.sisaHutang.toLong())}", color = TextDark, fontSize = 13.sp, fontWeight = FontWeight.Black)
        }
        // Only opens the payment dialog for this invoice; the payment itself happens in
        // PayDebtDialog.
        Button(
            onClick = { singlePayItem.value = dto },
            shape = RoundedCornerShape(50.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981)),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
        ) { Text("Bayar", fontSize = 11.sp, fontWeight = FontWeight.Bold) }
    }
}
