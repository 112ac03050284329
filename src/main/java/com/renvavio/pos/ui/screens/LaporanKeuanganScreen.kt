/*
 * Builds the daily financial report and also defines PeriodReportScreen, the frame shared by the
 * category, laba rugi and keuangan reports. PeriodReportScreen owns the report and period state
 * and a single reload that calls the repository extension passed as load. That reload runs on
 * first composition, from the refresh button and on each period pick, and keeps the last good
 * report when a load fails. LaporanKeuanganScreen supplies getLaporanKeuangan and its five grand
 * totals, then renders one row per day through an item object. That object receives the scope,
 * context and the state holders the bottom sheet reads. The sheet lists the day's transactions and
 * passes each id on for nota navigation.
 */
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
import androidx.compose.foundation.lazy.LazyListScope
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.DailyFinancialReportDto
import com.renvavio.pos.data.api.DailyTrxItemDto
import com.renvavio.pos.data.api.LaporanKeuanganResponseDto
import com.renvavio.pos.data.repository.PosRepository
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
    // Holds the date shown in the sheet title. The title shows empty text until something sets it.
    val selectedDateForDetail = remember { mutableStateOf<String?>(null) }
    // Decides whether the sheet is composed at all; dismissing the sheet sets it back to false.
    val showDetailSheet = remember { mutableStateOf(false) }
    val isLoadingDailyTrx = remember { mutableStateOf(false) }
    // Starts empty, so a sheet opened before any load shows only its title.
    val dailyTrxList = remember { mutableStateOf<List<DailyTrxItemDto>>(emptyList()) }

    PeriodReportScreen<LaporanKeuanganResponseDto>(
        viewModel, "Laporan Keuangan", Icons.Filled.AccountBalance, Color(0xFF14B8A6),
        "Periode Keuangan" to "Pilih rentang tanggal laporan keuangan", "Tidak ada transaksi pada periode ini.",
        onOpenDrawer, onNavigateToProfile, onLogout,
        load = { start, end -> getLaporanKeuangan(start, end) },
        dates = { it.startDate to it.endDate },
        isEmpty = { it.dailyReports.isEmpty() },
        totals = { r ->
            ReportTotalRow("Total Omset", "Rp ${rupiahFormat.format(r.grandOmset.toLong())}")
            ReportTotalRow("Total HPP", "Rp ${rupiahFormat.format(r.grandHpp.toLong())}")
            ReportTotalRow("Total Laba Kotor", "Rp ${rupiahFormat.format(r.grandLabaKotor.toLong())}")
            ReportTotalRow("Total Pengeluaran", "Rp ${rupiahFormat.format(r.grandPengeluaran.toLong())}")
            ReportTotalRow("Total Laba Bersih", "Rp ${rupiahFormat.format(r.grandLabaBersih.toLong())}")
        }
    ) { r ->
        val days = r?.dailyReports.orEmpty()
        // Receives the coroutine scope, the context and all four sheet state holders, which is how
        // the day rows reach the sheet.
        val dayItem = DailyFinancialItemContent(
            days, scope, viewModel, context, rupiahFormat, selectedDateForDetail, showDetailSheet, isLoadingDailyTrx, dailyTrxList
        )
        // Days are keyed by tanggal, so each date may appear only once in dailyReports, because
        // Compose rejects duplicate keys.
        items(days.size, key = { days[it].tanggal }) { dayItem(this, it) }
    }

    if (showDetailSheet.value) {
        val trxList = dailyTrxList.value
        // Tapping a transaction converts its id with toInt before navigating. The slot also
        // receives showDetailSheet.
        val trxItem = DailyTrxItemSlot(trxList, { onNavigateToDetailNota(it.toInt()) }, showDetailSheet, rupiahFormat)
        ModalBottomSheet(onDismissRequest = { showDetailSheet.value = false }) {
            Text(
                "Transaksi ${selectedDateForDetail.value.orEmpty()}",
                modifier = Modifier.padding(horizontal = 16.dp),
                color = TextDark, fontSize = 15.sp, fontWeight = FontWeight.Black
            )
            LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The spinner is added above the current list rather than replacing it, so earlier
                // rows can stay visible during a load.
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

/**
 * The frame the period reports share: the top bar with its refresh, the period card, the totals once
 * loaded (with [emptyText] when [isEmpty]) and then the report's own rows.
 */
@Composable
internal fun <T : Any> PeriodReportScreen(
    viewModel: PosViewModel,
    title: String,
    icon: ImageVector,
    iconTint: Color,
    periodCard: Pair<String, String>,
    emptyText: String,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onLogout: () -> Unit,
    load: suspend PosRepository.(start: String?, end: String?) -> Result<T>,
    dates: (T) -> Pair<String, String>,
    isEmpty: (T) -> Boolean,
    totals: @Composable (T) -> Unit,
    rows: LazyListScope.(T?) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null until the first successful load; a failed reload leaves the previous report on screen.
    val report = remember { mutableStateOf<T?>(null) }
    // Null makes the first load send null for both start and end.
    val period = remember { mutableStateOf<Pair<String, String>?>(null) }
    // load is an extension on PosRepository, so callers write getLaporanKeuangan(start, end)
    // inside it. This frame tracks no loading flag.
    val reload: () -> Unit = {
        scope.launch {
            viewModel.repository.load(period.value?.first, period.value?.second)
                .onSuccess { report.value = it }
                .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat ${title.lowercase()}", Toast.LENGTH_SHORT).show() }
        }
    }
    // Runs once on entry; every later load comes from the refresh button or the period card.
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        containerColor = LightBg,
        topBar = {
            PosTopAppBar(
                title = title,
                subtitle = report.value?.let(dates)?.let { "${it.first} s/d ${it.second}" }.orEmpty(),
                icon = icon,
                iconTint = iconTint,
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout,
                actions = { IconButton(onClick = reload, content = refreshIcon) }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                // The third callback argument is ignored here as well.
                AnalyticsPeriodFilterCard(title = periodCard.first, subtitle = periodCard.second) { start, end, _ ->
                    period.value = start to end
                    reload()
                }
            }
            // The totals and the empty message need a loaded report. Before the first success,
            // only the period card and whatever rows draws for null appear.
            report.value?.let { r ->
                item { Column(verticalArrangement = Arrangement.spacedBy(2.dp)) { totals(r) } }
                // The empty text is added after the totals, not in place of them.
                if (isEmpty(r)) item { Text(emptyText, color = TextMuted, fontSize = 13.sp) }
            }
            // rows is always called, with null before the first load, so each caller's rows must
            // accept null.
            rows(report.value)
        }
    }
}

/** A label and its amount on one line, for a report's period totals. */
@Composable
internal fun ReportTotalRow(label: String, value: String) {
    // SpaceBetween keeps the label at the left edge and the amount at the right.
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
