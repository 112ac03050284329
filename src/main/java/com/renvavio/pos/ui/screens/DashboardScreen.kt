/*
 * Shows a sales and stock summary from viewModel.dashboardData. The period filter card stores the
 * chosen range in local state and requests a refresh for it, and the top-bar refresh repeats the
 * last range, or sends nulls before any range was chosen. Until the flow holds a value, only a
 * loading line is shown. Stat cards sit in rows with equal weights, and the profit card shows its
 * figure only to Owner and Admin. The daily turnover row scales its entries against the largest
 * daily omset.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.ui.components.AnalyticsPeriodFilterCard
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import java.util.Locale

/**
 * The store at a glance for a period: turnover, transactions, profit (Owner and Admin only),
 * stock warnings and the daily turnover chart.
 */
@Composable
fun DashboardScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    // Delegated state, so each new emission recomposes the screen.
    val data by viewModel.dashboardData.collectAsState()
    // A blank role counts as "Owner", and the check below ignores case, the same rule the customer
    // screen uses.
    val role = viewModel.tokenManager.userRole.ifBlank { "Owner" }
    val isSuperuser = role.equals("Owner", ignoreCase = true) || role.equals("Admin", ignoreCase = true)
    // A plain number format with Indonesian grouping; the "Rp " prefix is added by hand in each
    // card.
    val fmt = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    // Null until a filter is applied, so refresh sends null dates until then.
    var period by remember { mutableStateOf<Pair<String, String>?>(null) }

    Scaffold(
        topBar = {
            PosTopAppBar(
                title = "Dashboard",
                subtitle = "Ringkasan Penjualan & Stok",
                icon = Icons.Filled.Dashboard,
                iconTint = Color(0xFF0066FF),
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout,
                actions = {
                    IconButton(onClick = { viewModel.refreshDashboard(period?.first, period?.second) }) {
                        Icon(Icons.Filled.Refresh, contentDescription = "Refresh")
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).background(LightBg)
                .verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The range is stored first, so a later refresh asks for the same range; the filter's
            // third argument is not used.
            AnalyticsPeriodFilterCard(onApplyFilter = { start, end, _ ->
                period = start to end
                viewModel.refreshDashboard(start, end)
            })
            // Copied to a local because a delegated property cannot be smart-cast after the null
            // check.
            val d = data
            if (d == null) {
                Text("Memuat data dashboard...", color = Color(0xFF64748B), fontSize = 12.sp)
                // Skips the cards and the chart until data arrives.
                return@Column
            }
            Text("Periode ${d.startDate} s/d ${d.endDate}", color = Color(0xFF64748B), fontSize = 11.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // toLong drops the fraction before formatting, so 12345.9 shows as "Rp 12.345".
                StatCard("Omset", "Rp ${fmt.format(d.totalOmset.toLong())}", Color(0xFF10B981), Modifier.weight(1f))
                StatCard("Transaksi", "${d.totalTransaksi}", Color(0xFF0066FF), Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                if (isSuperuser) {
                    // marginPct is shown exactly as the data holds it.
                    StatCard("Laba (${d.marginPct}%)", "Rp ${fmt.format(d.totalProfit.toLong())}", Color(0xFFF59E0B), Modifier.weight(1f))
                } else {
                    // The locked card keeps this row at two equal-width cards for every role.
                    StatCard("Laba", "🔒 Akses Terbatas", Color(0xFF94A3B8), Modifier.weight(1f))
                }
                StatCard("Rata-rata Order", "Rp ${fmt.format(d.avgOrderValue.toLong())}", Color(0xFF6366F1), Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Three weighted cards share this row's width equally.
                StatCard("Total Produk", "${d.totalMasterProducts}", Color(0xFF0F172A), Modifier.weight(1f))
                StatCard("Stok Habis", "${d.totalOutOfStock}", Color(0xFFDC2626), Modifier.weight(1f))
                StatCard("Stok Menipis", "${d.totalLowStock}", Color(0xFFD97706), Modifier.weight(1f))
            }

            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = Color.White,
                border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
                shadowElevation = 1.dp
            ) {
                Column(modifier = Modifier.padding(14.dp)) {
                    Text("Tren Omset Harian", color = Color(0xFF0F172A), fontSize = 13.5.sp, fontWeight = FontWeight.Black)
                    Spacer(Modifier.height(10.dp))
                    val chart = d.dailyChart
                    // The scale for the chart entries is the largest daily omset, falling back to
                    // 1.0 when the chart is empty or its peak is zero or negative, so the scale is
                    // always positive: peaks of 200000 and 500000 give 500000, while [0, 0] gives
                    // 1.0.
                    val maxOmset = chart.maxOfOrNull { it.omset }?.takeIf { it > 0 } ?: 1.0
                    // The content builder gets isSuperuser along with the chart and the scale.
                    val rowContent = TrenOmsetItemContent(chart, maxOmset, isSuperuser)
                    // The key builder's result is cast to the (Int) -> Any type that items expects
                    // for its key; the cast is unchecked.
                    @Suppress("UNCHECKED_CAST")
                    val rowKey = TrenOmsetItemKey(TrenOmsetItemKeyDefault, chart) as (Int) -> Any
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // One item per chart entry, each drawn by invoking the builder with the
                        // item scope and the index.
                        items(chart.size, key = rowKey, contentType = TrenOmsetItemContentType(TrenOmsetItemKeyDefault, chart)) { index ->
                            rowContent(this, index)
                        }
                    }
                }
            }
        }
    }
}

/**
 * A white bordered card with a muted label above a bold value in the accent colour; the caller's
 * modifier supplies the row weight.
 */
@Composable
private fun StatCard(label: String, value: String, accent: Color, modifier: Modifier) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        color = Color.White,
        border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
        shadowElevation = 1.dp
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(label, color = Color(0xFF64748B), fontSize = 11.sp)
            Spacer(Modifier.height(4.dp))
            Text(value, color = accent, fontSize = 15.sp, fontWeight = FontWeight.Black)
        }
    }
}
