/*
 * Shows one period's transaction report by filling in the shared PeriodReportScreen: how to load
 * it, where its dates are, when it counts as empty, its totals block and one card per nota. The
 * report reaches both the totals lambda and the list lambda, but the list lambda can get null, so
 * it draws nothing until a report exists. All money is cut to a whole number before formatting.
 * Tapping a card passes that transaction's id to onNavigateToDetailNota.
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
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.LaporanTransaksiResponseDto
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import java.util.Locale

/** "Harian / Periode": the notas of a period with their omzet, modal and profit. */
@Composable
fun LaporanTransaksiScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToDetailNota: (Int) -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    // remember keeps one formatter across recompositions. The Indonesian locale groups thousands
    // with dots, so 1500000 prints as "1.500.000".
    val fmt = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    // The type argument ties load, dates, isEmpty and totals to LaporanTransaksiResponseDto. In
    // the list below, transaction ids are the lazy-list keys, so two transactions with the same id
    // in one report would break the list.
    PeriodReportScreen<LaporanTransaksiResponseDto>(
        viewModel, "Laporan Harian / Periode", Icons.AutoMirrored.Filled.ReceiptLong, Color(0xFF6366F1),
        "Periode Transaksi" to "Pilih rentang tanggal transaksi", "Tidak ada transaksi pada periode ini.",
        onOpenDrawer, onNavigateToProfile, onLogout,
        load = { start, end -> getLaporanTransaksi(start, end) },
        dates = { it.startDate to it.endDate },
        isEmpty = { it.transactions.isEmpty() },
        totals = { r ->
            ReportTotalRow("Jumlah Nota", "${r.totalNota}")
            ReportTotalRow("Total Omzet", "Rp ${fmt.format(r.totalOmzet.toLong())}")
            ReportTotalRow("Total Modal", "Rp ${fmt.format(r.totalModal.toLong())}")
            ReportTotalRow("Total Profit", "Rp ${fmt.format(r.totalProfit.toLong())}")
        }
    ) { r ->
        items(r?.transactions.orEmpty(), key = { it.id }) { trx ->
            Surface(
                modifier = Modifier.fillMaxWidth().clickable { onNavigateToDetailNota(trx.id) },
                shape = RoundedCornerShape(12.dp),
                color = Color.White,
                border = BorderStroke(1.dp, BorderColor)
            ) {
                // Each card is one nota: the receipt and its amount, a line of details, then its
                // modal and profit.
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // toLong() drops the fraction before formatting, so 12500.75 shows as "Rp
                    // 12.500".
                    ReportTotalRow(trx.receiptNo, "Rp ${fmt.format(trx.totalAmount.toLong())}")
                    // Fields are joined as they are, so an empty field still leaves its bullet
                    // separator in the line.
                    Text(
                        "${trx.tglFormatted} ${trx.jamFormatted} • ${trx.namaPelanggan} • ${trx.paymentMethod} • ${trx.jenisTransaksi} ${trx.platform}",
                        color = TextMuted, fontSize = 11.sp
                    )
                    // Modal and profit per nota are cut to whole rupiah the same way as the
                    // totals.
                    Text(
                        "Modal Rp ${fmt.format(trx.modalTransaksi.toLong())} • Profit Rp ${fmt.format(trx.profitTransaksi.toLong())}",
                        color = TextDark, fontSize = 11.sp, fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
