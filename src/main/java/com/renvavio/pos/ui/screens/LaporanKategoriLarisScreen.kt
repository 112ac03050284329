package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.TransaksiKategoriGroupDto
import com.renvavio.pos.data.api.TransaksiKategoriProductDto
import com.renvavio.pos.data.api.TransaksiKategoriReportResponseDto
import com.renvavio.pos.ui.components.AnalyticsPeriodFilterCard
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.launch

/** "Kategori Laris": categories ranked by omzet in a period; one opens to its products. */
@Composable
fun LaporanKategoriLarisScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val fmt = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    val role = viewModel.tokenManager.userRole.ifBlank { "Owner" }
    val isSuperuser = role.equals("Owner", ignoreCase = true) || role.equals("Admin", ignoreCase = true)
    val report = remember { mutableStateOf<TransaksiKategoriReportResponseDto?>(null) }
    val period = remember { mutableStateOf<Pair<String, String>?>(null) }
    val expandedCategory = remember { mutableStateOf<String?>(null) }
    val reload: () -> Unit = {
        scope.launch {
            viewModel.repository.getTransaksiKategori(period.value?.first, period.value?.second)
                .onSuccess { report.value = it }
                .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat kategori laris", Toast.LENGTH_SHORT).show() }
        }
    }
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        containerColor = LightBg,
        topBar = {
            PosTopAppBar(
                title = "Kategori Laris",
                subtitle = report.value?.let { "${it.startDate} s/d ${it.endDate}" }.orEmpty(),
                icon = Icons.Filled.Category,
                iconTint = Color(0xFF8B5CF6),
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout,
                actions = { IconButton(onClick = reload, content = refreshIcon) }
            )
        }
    ) { padding ->
        val items = report.value?.items.orEmpty()
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                AnalyticsPeriodFilterCard(title = "Periode Penjualan", subtitle = "Pilih rentang tanggal kategori terlaris") { start, end, _ ->
                    period.value = start to end
                    reload()
                }
            }
            report.value?.let { r ->
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        ReportTotalRow("Total Terjual", "${r.grandTotalQty} pcs")
                        ReportTotalRow("Total Omzet", "Rp ${fmt.format(r.grandTotalOmzet.toLong())}")
                        if (isSuperuser) ReportTotalRow("Total Laba", "Rp ${fmt.format(r.grandTotalLaba.toLong())}")
                    }
                }
                if (items.isEmpty()) item { Text("Tidak ada data penjualan kategori pada periode ini.", color = TextMuted, fontSize = 13.sp) }
            }
            items(
                items.size,
                key = LaporanKategoriItemKey({ _, itm -> itm.category }, items),
                contentType = LaporanKategoriItemContentType(items),
                itemContent = LaporanKategoriCardItem(items, expandedCategory, isSuperuser, fmt)
            )
        }
    }
}

/** A category's totals; tapping it opens its products and closes any other. */
@Composable
internal fun LaporanKategoriCategoryCard(
    isExp: Boolean,
    itm: TransaksiKategoriGroupDto,
    expandedCategory: MutableState<String?>,
    isSuperuser: Boolean,
    rupiahFormat: NumberFormat
) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Column(Modifier.fillMaxWidth().clickable { expandedCategory.value = if (isExp) null else itm.category }) {
            Text(itm.category, color = TextDark, fontSize = 13.5.sp, fontWeight = FontWeight.Black)
            Text("${itm.totalQty} pcs terjual", color = TextMuted, fontSize = 10.5.sp)
        }
        if (isSuperuser) ReportTotalRow("Laba", "Rp ${rupiahFormat.format(itm.totalLaba.toLong())}")
        ReportTotalRow("Omzet", "Rp ${rupiahFormat.format(itm.totalOmzet.toLong())}")
        AnimatedVisibility(visible = isExp, content = LaporanKategoriRincianContent(itm, isSuperuser, rupiahFormat))
    }
}

/** The product's quantity sold, in the badge beside its name. */
@Composable
internal fun LaporanKategoriLarisProductSurface(prod: TransaksiKategoriProductDto) {
    Text("${prod.qty} pcs", Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color(0xFF0066FF), fontSize = 10.sp, fontWeight = FontWeight.Bold)
}
