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
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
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
import com.renvavio.pos.data.api.LaporanTransaksiResponseDto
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

/** "Harian / Periode": the notas of a period with their omzet, modal and profit. */
@Composable
fun LaporanTransaksiScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToDetailNota: (Int) -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val fmt = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    val report = remember { mutableStateOf<LaporanTransaksiResponseDto?>(null) }
    val period = remember { mutableStateOf<Pair<String, String>?>(null) }
    val reload: () -> Unit = {
        scope.launch {
            viewModel.repository.getLaporanTransaksi(period.value?.first, period.value?.second)
                .onSuccess { report.value = it }
                .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat laporan transaksi", Toast.LENGTH_SHORT).show() }
        }
    }
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        containerColor = LightBg,
        topBar = {
            PosTopAppBar(
                title = "Laporan Harian / Periode",
                subtitle = report.value?.let { "${it.startDate} s/d ${it.endDate}" }.orEmpty(),
                icon = Icons.AutoMirrored.Filled.ReceiptLong,
                iconTint = Color(0xFF6366F1),
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout,
                actions = { IconButton(onClick = reload, content = refreshIcon) }
            )
        }
    ) { padding ->
        val rows = report.value?.transactions.orEmpty()
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                AnalyticsPeriodFilterCard(title = "Periode Transaksi", subtitle = "Pilih rentang tanggal transaksi") { start, end, _ ->
                    period.value = start to end
                    reload()
                }
            }
            report.value?.let { r ->
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        ReportTotalRow("Jumlah Nota", "${r.totalNota}")
                        ReportTotalRow("Total Omzet", "Rp ${fmt.format(r.totalOmzet.toLong())}")
                        ReportTotalRow("Total Modal", "Rp ${fmt.format(r.totalModal.toLong())}")
                        ReportTotalRow("Total Profit", "Rp ${fmt.format(r.totalProfit.toLong())}")
                    }
                }
                if (rows.isEmpty()) item { Text("Tidak ada transaksi pada periode ini.", color = TextMuted, fontSize = 13.sp) }
            }
            items(rows, key = { it.id }) { trx ->
                Surface(
                    modifier = Modifier.fillMaxWidth().clickable { onNavigateToDetailNota(trx.id) },
                    shape = RoundedCornerShape(12.dp),
                    color = Color.White,
                    border = BorderStroke(1.dp, BorderColor)
                ) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        ReportTotalRow(trx.receiptNo, "Rp ${fmt.format(trx.totalAmount.toLong())}")
                        Text(
                            "${trx.tglFormatted} ${trx.jamFormatted} • ${trx.namaPelanggan} • ${trx.paymentMethod} • ${trx.jenisTransaksi} ${trx.platform}",
                            color = TextMuted, fontSize = 11.sp
                        )
                        Text(
                            "Modal Rp ${fmt.format(trx.modalTransaksi.toLong())} • Profit Rp ${fmt.format(trx.profitTransaksi.toLong())}",
                            color = TextDark, fontSize = 11.sp, fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
