/*
 * Fetches the stock-valuation report and lists a summary header followed by one card per product,
 * showing quantity, unit cost and total cost. A single reload coroutine runs on first composition
 * and again from the top-bar refresh button. The top-bar subtitle shows the report's printedAt
 * text. All amounts pass through an Indonesian-locale formatter after being truncated to Long.
 */
package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material.icons.filled.Widgets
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
import com.renvavio.pos.data.api.StokValuasiReportResponseDto
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.launch

/** "Valuasi Aset" / "Stok Gudang": each product's stock at its cost, and the store's total. */
@Composable
fun StokValuasiScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Indonesian grouping uses dots, so 1234567 is formatted as "1.234.567".
    val fmt = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    val report = remember { mutableStateOf<StokValuasiReportResponseDto?>(null) }
    // This screen keeps no loading flag, so until the first success it shows an empty list with no
    // header. A failed reload keeps the previous report.
    val reload: () -> Unit = {
        scope.launch {
            viewModel.repository.getStokValuasi()
                .onSuccess { report.value = it }
                .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat valuasi stok", Toast.LENGTH_SHORT).show() }
        }
    }
    // Runs the first load once per entry into composition.
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        containerColor = LightBg,
        topBar = {
            PosTopAppBar(
                title = "Valuasi Aset",
                subtitle = report.value?.printedAt.orEmpty(),
                icon = Icons.Filled.Widgets,
                iconTint = Color(0xFF0EA5E9),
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
            // The summary header exists only after a report has loaded.
            report.value?.let { r ->
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(r.storeName, color = TextDark, fontSize = 15.sp, fontWeight = FontWeight.Black)
                        ReportTotalRow("Total SKU", "${r.totalSku}")
                        ReportTotalRow("Total Stok", "${r.grandTotalStok} pcs")
                        // toLong() drops any fraction before formatting, so 1234567.89 is shown as
                        // "Rp 1.234.567".
                        ReportTotalRow("Total Nilai Aset", "Rp ${fmt.format(r.grandTotalModal.toLong())}")
                    }
                }
            }
            // Product ids are the list keys, and Compose requires keys to be unique within a lazy
            // list.
            items(rows, key = { it.id }) { row ->
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = Color.White,
                    border = BorderStroke(1.dp, BorderColor)
                ) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(row.namaProduk, color = TextDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        Text("SKU: ${row.sku} • ${row.category}", color = TextMuted, fontSize = 10.5.sp)
                        // The total on the right is the server's totalModal, not recomputed here.
                        // Each amount is truncated on its own, so the two sides can differ by the
                        // dropped fractions.
                        ReportTotalRow("${row.totalStok} x Rp ${fmt.format(row.modalSatuan.toLong())}", "Rp ${fmt.format(row.totalModal.toLong())}")
                    }
                }
            }
        }
    }
}
