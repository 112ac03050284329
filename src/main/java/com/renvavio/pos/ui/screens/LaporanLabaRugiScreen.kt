/*
 * Shows pendapatan, HPP and laba kotor for a chosen period through the shared PeriodReportScreen,
 * using getLaporanLabaRugi as its loader. Below the three totals, each sold line is a card with
 * the product, receipt, time and customer. The card also shows the quantity times the selling
 * price against modal, and the line's profit. Tapping a card opens the nota by saleId. Amounts are
 * cut to whole rupiah and grouped in Indonesian style, and no role check hides any figure.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.LaporanLabaRugiResponseDto
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import java.util.Locale

/** "Laba Rugi": pendapatan, HPP and laba kotor of a period, with each sold line and its profit. */
@Composable
fun LaporanLabaRugiScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToDetailNota: (Int) -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val fmt = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    // The type argument tells the frame what load returns, and dates, isEmpty and totals all read
    // that type.
    PeriodReportScreen<LaporanLabaRugiResponseDto>(
        viewModel, "Laporan Laba Rugi", Icons.AutoMirrored.Filled.TrendingUp, Color(0xFF8B5CF6),
        "Periode Laba Rugi" to "Pilih rentang tanggal laporan laba rugi", "Tidak ada transaksi pada periode ini.",
        onOpenDrawer, onNavigateToProfile, onLogout,
        load = { start, end -> getLaporanLabaRugi(start, end) },
        dates = { it.startDate to it.endDate },
        isEmpty = { it.items.isEmpty() },
        totals = { r ->
            ReportTotalRow("Total Pendapatan", "Rp ${fmt.format(r.totalPendapatan.toLong())}")
            ReportTotalRow("Total HPP", "Rp ${fmt.format(r.totalHpp.toLong())}")
            ReportTotalRow("Laba Kotor", "Rp ${fmt.format(r.labaKotor.toLong())}")
        }
    ) { r ->
        items(r?.items.orEmpty()) { row ->
            Surface(
                modifier = Modifier.fillMaxWidth().clickable { onNavigateToDetailNota(row.saleId) },
                shape = RoundedCornerShape(12.dp),
                color = Color.White,
                border = BorderStroke(1.dp, BorderColor)
            ) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(row.produk, color = TextDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Text("${row.receiptNo} • ${row.tglFormatted} ${row.jamFormatted} • ${row.namaPelanggan}", color = TextMuted, fontSize = 11.sp)
                    // The left side is the quantity times the unit price, for example "2 x Rp
                    // 150.000". The right side is the line's purchaseCost as the response gives
                    // it.
                    ReportTotalRow("${row.qtyTerjual} x Rp ${fmt.format(row.sellingPrice.toLong())}", "Modal Rp ${fmt.format(row.purchaseCost.toLong())}")
                    // profit is taken from the response as given and is not recomputed from the
                    // price and cost.
                    ReportTotalRow("Laba", "Rp ${fmt.format(row.profit.toLong())}")
                }
            }
        }
    }
}
