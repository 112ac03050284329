package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.LaporanLabaRugiResponseDto
import com.renvavio.pos.ui.components.AnalyticsPeriodFilterCard
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.launch

/** "Laba Rugi": pendapatan, HPP and laba kotor of a period, with each sold line and its profit. */
@Composable
fun LaporanLabaRugiScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToDetailNota: (Int) -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val fmt = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    val report = remember { mutableStateOf<LaporanLabaRugiResponseDto?>(null) }
    val period = remember { mutableStateOf<Pair<String, String>?>(null) }
    val reload: () -> Unit = {
        scope.launch {
            viewModel.repository.getLaporanLabaRugi(period.value?.first, period.value?.second)
                .onSuccess { report.value = it }
                .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat laporan laba rugi", Toast.LENGTH_SHORT).show() }
        }
    }
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        containerColor = LightBg,
        topBar = {
            PosTopAppBar(
                title = "Laporan Laba Rugi",
                subtitle = report.value?.let { "${it.startDate} s/d ${it.endDate}" }.orEmpty(),
                icon = Icons.AutoMirrored.Filled.TrendingUp,
                iconTint = Color(0xFF8B5CF6),
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout,
                actions = { IconButton(onClick = reload, content = refreshIcon) }
            )
        }
    ) { padding ->
        val rows = report.value?.items.orEmpty()
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                AnalyticsPeriodFilterCard(title = "Periode Laba Rugi", subtitle = "Pilih rentang tanggal laporan laba rugi") { start, end, _ ->
                    period.value = start to end
                    reload()
                }
            }
            report.value?.let { r ->
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        ReportTotalRow("Total Pendapatan", "Rp ${fmt.format(r.totalPendapatan.toLong())}")
                        ReportTotalRow("Total HPP", "Rp ${fmt.format(r.totalHpp.toLong())}")
                        ReportTotalRow("Laba Kotor", "Rp ${fmt.format(r.labaKotor.toLong())}")
                    }
                }
                if (rows.isEmpty()) item { Text("Tidak ada transaksi pada periode ini.", color = TextMuted, fontSize = 13.sp) }
            }
            items(rows) { row ->
                Surface(
                    modifier = Modifier.fillMaxWidth().clickable { onNavigateToDetailNota(row.saleId) },
                    shape = RoundedCornerShape(12.dp),
                    color = Color.White,
                    border = BorderStroke(1.dp, BorderColor)
                ) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(row.produk, color = TextDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        Text("${row.receiptNo} • ${row.tglFormatted} ${row.jamFormatted} • ${row.namaPelanggan}", color = TextMuted, fontSize = 11.sp)
                        ReportTotalRow("${row.qtyTerjual} x Rp ${fmt.format(row.sellingPrice.toLong())}", "Modal Rp ${fmt.format(row.purchaseCost.toLong())}")
                        ReportTotalRow("Laba", "Rp ${fmt.format(row.profit.toLong())}")
                    }
                }
            }
        }
    }
}
