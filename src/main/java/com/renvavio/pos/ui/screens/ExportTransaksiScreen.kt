/*
 * Shows what an export would hold: the server-side title, period, row count, totals and one card
 * per row. Two states choose the data, the kind held in jenis and the optional period. reload
 * reads both when it runs and stores the repository's answer in report. Changing either the period
 * or the kind calls reload, and so does the first composition, so the list always follows the last
 * completed request. Rows arrive as untyped maps; each is keyed by its "no" entry and drawn by
 * TransaksiRow.
 */
package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.ExportTransaksiResponseDto
import com.renvavio.pos.ui.components.AnalyticsPeriodFilterCard
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.launch

/** "Export Data": the rows an export of a kind (sales, goods received) would hold for a period. */
@Composable
fun ExportTransaksiScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    // Used only for the error Toast in reload.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // id-ID grouping, so 1250000 prints as "1.250.000".
    val fmt = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    // Stays null until the first successful load; before that no summary block is shown.
    val report = remember { mutableStateOf<ExportTransaksiResponseDto?>(null) }
    // Null until the filter card reports a range, so the first load sends null for both start and
    // end.
    val period = remember { mutableStateOf<Pair<String, String>?>(null) }
    // Holds one of the chip values below; "penjualan" is selected at start.
    val jenis = remember { mutableStateOf("penjualan") }
    // Reads jenis and period at call time, so a caller must set them before calling. A failure
    // keeps the previous report.
    val reload: () -> Unit = {
        scope.launch {
            viewModel.repository.getExportTransaksi(jenis.value, period.value?.first, period.value?.second)
                .onSuccess { report.value = it }
                .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat data export", Toast.LENGTH_SHORT).show() }
        }
    }
    // Keyed on Unit, so it runs once per entry into composition.
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        containerColor = LightBg,
        topBar = {
            PosTopAppBar(
                title = "Export Data",
                subtitle = report.value?.let { "${it.title} • ${it.startDate} s/d ${it.endDate}" }.orEmpty(),
                icon = Icons.Filled.FileDownload,
                iconTint = Color(0xFF8B5CF6),
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout
            )
        }
    ) { padding ->
        val rows = report.value?.rows.orEmpty()
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                // The callback's third value is ignored; only the start and end dates are kept.
                AnalyticsPeriodFilterCard(title = "Periode Export", subtitle = "Pilih rentang tanggal data") { start, end, _ ->
                    period.value = start to end
                    reload()
                }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf("penjualan" to "Penjualan", "barang_masuk" to "Barang Masuk").forEach { (value, label) ->
                        FilterChip(selected = jenis.value == value, onClick = { jenis.value = value; reload() }, label = { Text(label) })
                    }
                }
            }
            report.value?.let { r ->
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        // A key "total_penjualan" shows as "TOTAL PENJUALAN". Values drop their
                        // fraction, so 1250000.5 shows as "Rp 1.250.000".
                        Text("${r.totalRows} baris", color = TextMuted, fontSize = 12.sp)
                        r.totals.forEach { (key, value) -> ReportTotalRow(key.replace('_', ' ').uppercase(), "Rp ${fmt.format(value.toLong())}") }
                    }
                }
            }
            // The key function is built from the rows and a lambda that reads a row's "no" entry
            // as text. LazyColumn needs distinct keys, so each row's no must be unique.
            items(
                rows.size,
                key = TransaksiItemKey({ (it as Map<*, *>)["no"].toString() }, rows),
                contentType = { TransaksiItemType(rows[it]) }
            ) { index ->
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = Color.White,
                    border = BorderStroke(1.dp, BorderColor)
                ) {
                    // The row map and the formatter are passed through as they are.
                    TransaksiRow(rows[index], fmt)
                }
            }
        }
    }
}
