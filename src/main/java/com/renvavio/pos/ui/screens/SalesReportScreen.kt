/*
 * Shows sale lines for a chosen period from viewModel.dataTransaksiData, with one card per sale
 * and filters for period, status and search text. Every filter change calls reload, which asks the
 * view model to refresh with the current filter values. The screen itself only collects the
 * resulting state. Tapping a card navigates to "detail_nota/<saleId>". Cancelling is a two-step
 * flow: setting saleToCancel shows a confirmation modal, and confirming clears it, calls
 * cancelTransaction and reloads once the callback fires.
 */
package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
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

/** "Penjualan": the sale lines of a period by status, searched, each sale cancelled or opened. */
@Composable
fun SalesReportScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateTo: (String) -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val data by viewModel.dataTransaksiData.collectAsState()
    // The Indonesian-locale formatter is remembered, so it is built once. It groups thousands with
    // dots, so 1250000 prints as "1.250.000".
    val fmt = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    // Stays null until the period card reports a range, and reload then passes null start and end
    // dates.
    var period by remember { mutableStateOf<Pair<String, String>?>(null) }
    // Holds the status filter sent to the view model. It starts at "sukses", and the chips switch
    // it between "sukses", "batal" and "semua".
    var status by remember { mutableStateOf("sukses") }
    var search by remember { mutableStateOf("") }
    // Holds the sale id and receipt number awaiting confirmation. A non-null value makes the modal
    // appear.
    var saleToCancel by remember { mutableStateOf<Pair<Int, String>?>(null) }
    // The delegated properties are read each time reload runs, so a caller that sets a filter and
    // then calls reload sends the new value. A blank search is sent as null.
    val reload = { viewModel.refreshDataTransaksi(period?.first, period?.second, status, search.ifBlank { null }) }

    // Runs once on first composition with the defaults: no period, status "sukses" and no search.
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        containerColor = LightBg,
        topBar = {
            PosTopAppBar(
                title = "Data Penjualan",
                subtitle = data?.let { "${it.startDate} – ${it.endDate}" }.orEmpty(),
                icon = Icons.AutoMirrored.Filled.ReceiptLong,
                iconTint = Color(0xFF6366F1),
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout
            )
        }
    ) { padding ->
        val sales = data?.items.orEmpty().groupBy { it.saleId }.values.toList()
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                // The third callback argument is ignored. Start and end are stored before reload
                // is called, so the request uses the new range.
                AnalyticsPeriodFilterCard(title = "Periode Penjualan", subtitle = "Pilih rentang tanggal transaksi") { start, end, _ ->
                    period = start to end
                    reload()
                }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A chip counts as selected when status equals its value. Clicking it sets the
                    // status and reloads immediately.
                    listOf("sukses" to "Sukses", "batal" to "Batal", "semua" to "Semua").forEach { (value, label) ->
                        FilterChip(selected = status == value, onClick = { status = value; reload() }, label = { Text(label) })
                    }
                }
                OutlinedTextField(
                    value = search,
                    onValueChange = { search = it; reload() },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Cari nota, pelanggan atau produk") },
                    singleLine = true
                )
            }
            item {
                // These totals come from the response fields, not from summing the visible cards.
                // Missing data shows zeros.
                Text(
                    "${data?.totalItems ?: 0} item • Omset Rp ${fmt.format(data?.globalSubtotal ?: 0.0)} • Laba Rp ${fmt.format(data?.globalLaba ?: 0.0)}",
                    color = TextMuted, fontSize = 12.sp, fontWeight = FontWeight.Bold
                )
            }
            // Shown whenever there are no sale groups, which includes the time before the first
            // response arrives.
            if (sales.isEmpty()) item { Text("Belum ada transaksi pada periode ini", color = TextMuted, fontSize = 13.sp) }
            // Sales are the response lines grouped by saleId in first-seen order. Each group
            // therefore holds at least one line, so first() has an element, and each saleId
            // appears in exactly one group, which keeps the item keys distinct.
            items(sales, key = { it.first().saleId }) { lines ->
                val sale = lines.first()
                // The status comparison ignores case. A cancelled sale is shown struck through in
                // the danger color and gets no cancel button.
                val cancelled = sale.statusTransaksi.equals("Batal", ignoreCase = true)
                Surface(
                    modifier = Modifier.fillMaxWidth().clickable { onNavigateTo("detail_nota/${sale.saleId}") },
                    shape = RoundedCornerShape(12.dp),
                    color = Color.White,
                    border = BorderStroke(1.dp, BorderColor)
                ) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Row {
                            Text(
                                sale.receiptNo, color = if (cancelled) DangerRed else TextDark, fontWeight = FontWeight.Bold, fontSize = 14.sp,
                                textDecoration = if (cancelled) TextDecoration.LineThrough else null
                            )
                            Spacer(Modifier.weight(1f))
                            // The card total is the sum of the sale's line subtotals. Lines with
                            // subtotals 100000 and 25000 show "Rp 125.000".
                            Text("Rp ${fmt.format(lines.sumOf { it.subtotal })}", color = TextDark, fontWeight = FontWeight.Black, fontSize = 14.sp)
                        }
                        Text("${sale.createdAt} • ${sale.namaPelanggan} • ${sale.paymentMethod}", color = TextMuted, fontSize = 11.sp)
                        lines.forEach { line ->
                            Text(
                                "${line.productName}${line.imeiSn?.let { " ($it)" }.orEmpty()}  ${line.qty} x Rp ${fmt.format(line.sellingPrice)}",
                                color = TextDark, fontSize = 12.sp
                            )
                        }
                        if (!cancelled) {
                            // Only stores the target here; nothing is cancelled until the modal is
                            // confirmed.
                            TextButton(onClick = { saleToCancel = sale.saleId to sale.receiptNo }) {
                                Text("Batalkan Transaksi", color = DangerRed, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
        }
    }

    // Composed outside the Scaffold, and only while saleToCancel is set. Both confirm and cancel
    // clear it first, which closes the modal.
    saleToCancel?.let { (saleId, receiptNo) ->
        SweetConfirmModal(
            type = AlertType.WARNING,
            title = "Batalkan Transaksi?",
            message = "Nota $receiptNo akan dibatalkan dan stok produknya dikembalikan.",
            confirmText = "Ya, Batalkan",
            cancelText = "Batal",
            confirmColor = DangerRed,
            onConfirm = {
                saleToCancel = null
                viewModel.cancelTransaction(saleId) { _, message ->
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    // Runs in the callback whatever its ignored first argument holds, so the list
                    // refreshes after success and failure alike, after the message toast.
                    reload()
                }
            },
            onCancel = { saleToCancel = null }
        )
    }
}
