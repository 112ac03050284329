package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.DailyFinancialReportDto
import com.renvavio.pos.data.api.DailyTrxItemDto
import com.renvavio.pos.data.api.LaporanKeuanganResponseDto
import com.renvavio.pos.ui.components.AnalyticsPeriodFilterCard
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.launch

/** "Keuangan": omset, HPP, laba, pengeluaran and profit per day of a period; a day's transactions in a sheet. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LaporanKeuanganScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToDetailNota: (Int) -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val rupiahFormat = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    val report = remember { mutableStateOf<LaporanKeuanganResponseDto?>(null) }
    val period = remember { mutableStateOf<Pair<String, String>?>(null) }
    val selectedDateForDetail = remember { mutableStateOf<String?>(null) }
    val showDetailSheet = remember { mutableStateOf(false) }
    val isLoadingDailyTrx = remember { mutableStateOf(false) }
    val dailyTrxList = remember { mutableStateOf<List<DailyTrxItemDto>>(emptyList()) }
    val reload: () -> Unit = {
        scope.launch {
            viewModel.repository.getLaporanKeuangan(period.value?.first, period.value?.second)
                .onSuccess { report.value = it }
                .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat laporan keuangan", Toast.LENGTH_SHORT).show() }
        }
    }
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        containerColor = LightBg,
        topBar = {
            PosTopAppBar(
                title = "Laporan Keuangan",
                subtitle = report.value?.let { "${it.startDate} s/d ${it.endDate}" }.orEmpty(),
                icon = Icons.Filled.AccountBalance,
                iconTint = Color(0xFF14B8A6),
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout,
                actions = { IconButton(onClick = reload, content = refreshIcon) }
            )
        }
    ) { padding ->
        val days = report.value?.dailyReports.orEmpty()
        val dayItem = DailyFinancialItemContent(
            days, scope, viewModel, context, rupiahFormat, selectedDateForDetail, showDetailSheet, isLoadingDailyTrx, dailyTrxList
        )
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                AnalyticsPeriodFilterCard(title = "Periode Keuangan", subtitle = "Pilih rentang tanggal laporan keuangan") { start, end, _ ->
                    period.value = start to end
                    reload()
                }
            }
            report.value?.let { r ->
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        ReportTotalRow("Total Omset", "Rp ${rupiahFormat.format(r.grandOmset.toLong())}")
                        ReportTotalRow("Total HPP", "Rp ${rupiahFormat.format(r.grandHpp.toLong())}")
                        ReportTotalRow("Total Laba Kotor", "Rp ${rupiahFormat.format(r.grandLabaKotor.toLong())}")
                        ReportTotalRow("Total Pengeluaran", "Rp ${rupiahFormat.format(r.grandPengeluaran.toLong())}")
                        ReportTotalRow("Total Laba Bersih", "Rp ${rupiahFormat.format(r.grandLabaBersih.toLong())}")
                    }
                }
                if (days.isEmpty()) item { Text("Tidak ada transaksi pada periode ini.", color = TextMuted, fontSize = 13.sp) }
            }
            items(days.size, key = { days[it].tanggal }) { dayItem(this, it) }
        }
    }

    if (showDetailSheet.value) {
        val trxList = dailyTrxList.value
        val trxItem = DailyTrxItemSlot(trxList, { onNavigateToDetailNota(it.toInt()) }, showDetailSheet, rupiahFormat)
        ModalBottomSheet(onDismissRequest = { showDetailSheet.value = false }) {
            Text(
                "Transaksi ${selectedDateForDetail.value.orEmpty()}",
                modifier = Modifier.padding(horizontal = 16.dp),
                color = TextDark, fontSize = 15.sp, fontWeight = FontWeight.Black
            )
            LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (isLoadingDailyTrx.value) item { CircularProgressIndicator(color = Color(0xFF0066FF)) }
                items(
                    trxList.size,
                    key = ItemKeyAt({ (it as DailyTrxItemDto).id }, trxList),
                    contentType = ContentTypeAt({ "trx" }, trxList)
                ) { trxItem(this, it) }
            }
        }
    }
}

/** A label and its amount on one line, for a report's period totals. */
@Composable
internal fun ReportTotalRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = TextMuted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Text(value, color = TextDark, fontSize = 13.sp, fontWeight = FontWeight.Black)
    }
}

/** The day's number of transactions, in the pill beside its date. */
@Composable
internal fun DailyTanggalBadge(day: DailyFinancialReportDto) {
    Text(
        "${day.jmlTrx} Trx",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
        color = Color(0xFF0066FF), fontSize = 10.sp, fontWeight = FontWeight.Bold
    )
}
