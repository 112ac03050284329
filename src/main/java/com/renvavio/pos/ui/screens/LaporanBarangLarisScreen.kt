/*
 * Shows the best-selling products for a period, with period totals and an expandable sales history
 * for each product. One reload lambda serves every trigger: first composition, the refresh action,
 * the period card, and each change to the search field. It calls getTransaksiBarang with the
 * stored period and search text and puts the response into report. The Gudang role gets only the
 * top bar and a fixed body and never loads. Owner and Admin, including a blank role read as Owner,
 * also see modal and laba. List rows come from helpers given the items, the expanded-product
 * state, the role flag and the formatter, while the functions below draw the rank, quantity and
 * history pieces.
 */
package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.TransaksiBarangGroupDto
import com.renvavio.pos.data.api.TransaksiBarangHistoryDto
import com.renvavio.pos.data.api.TransaksiBarangReportResponseDto
import com.renvavio.pos.ui.components.AnalyticsPeriodFilterCard
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.launch

/** "Barang Laris": products ranked by quantity sold in a period; a product opens its sales. */
@Composable
fun LaporanBarangLarisScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToDetailNota: (Int) -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val fmt = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    // A blank stored role falls back to Owner, so a missing role gets the full superuser view.
    val role = viewModel.tokenManager.userRole.ifBlank { "Owner" }
    // Controls whether modal and laba figures appear in the totals and rows. Any other role sees
    // only quantity and omzet.
    val isSuperuser = role.equals("Owner", ignoreCase = true) || role.equals("Admin", ignoreCase = true)
    val report = remember { mutableStateOf<TransaksiBarangReportResponseDto?>(null) }
    // Starts true, so the loading item shows before the first response instead of the empty state.
    val isLoading = remember { mutableStateOf(true) }
    // Null means no range has been chosen yet, and the request then sends null for both start and
    // end.
    val period = remember { mutableStateOf<Pair<String, String>?>(null) }
    val search = remember { mutableStateOf("") }
    // Holds at most one product id, so opening a product closes whichever product was open before.
    val expandedProductId = remember { mutableStateOf<Int?>(null) }
    // isLoading is cleared after either outcome. Calls are never cancelled, so with quick typing
    // several requests can run at once, and the last one to finish sets report.
    val reload: () -> Unit = {
        scope.launch {
            isLoading.value = true
            // A blank search is sent as null, not as an empty string.
            viewModel.repository.getTransaksiBarang(period.value?.first, period.value?.second, search.value.ifBlank { null })
                .onSuccess { report.value = it }
                .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat barang laris", Toast.LENGTH_SHORT).show() }
            isLoading.value = false
        }
    }
    // Declared once because both the Gudang branch and the main Scaffold use it. The subtitle
    // stays empty until a report arrives.
    val topBar: @Composable () -> Unit = {
        PosTopAppBar(
            title = "Barang Laris",
            subtitle = report.value?.let { "${it.startDate} s/d ${it.endDate}" }.orEmpty(),
            icon = Icons.Filled.Star,
            iconTint = Color(0xFFF59E0B),
            viewModel = viewModel,
            onOpenDrawer = onOpenDrawer,
            onNavigateToProfile = onNavigateToProfile,
            onLogout = onLogout,
            actions = { IconButton(onClick = reload, content = ComposableSingletons.LaporanBarangLarisScreen.refreshIcon) }
        )
    }
    // Returns before the LaunchedEffect, so for this role no report is ever requested.
    if (role.equals("Gudang", ignoreCase = true)) {
        Scaffold(topBar = topBar, content = ComposableSingletons.LaporanBarangLarisScreen.scaffoldContent)
        return
    }
    // Keyed on Unit, so it runs once when the screen enters composition. Every later load comes
    // from a user action.
    LaunchedEffect(Unit) { reload() }

    Scaffold(containerColor = LightBg, topBar = topBar) { padding ->
        val items = report.value?.items.orEmpty()
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                // The third callback argument is ignored; only start and end are stored before
                // reloading.
                AnalyticsPeriodFilterCard(title = "Periode Penjualan", subtitle = "Pilih rentang tanggal barang terlaris") { start, end, _ ->
                    period.value = start to end
                    reload()
                }
            }
            item {
                // Each keystroke stores the text and reloads at once, with no debounce, so typing
                // "abc" sends three requests.
                OutlinedTextField(
                    value = search.value,
                    onValueChange = { search.value = it; reload() },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = ComposableSingletons.LaporanBarangLarisScreen.searchPlaceholder,
                    leadingIcon = ComposableSingletons.LaporanBarangLarisScreen.searchIcon,
                    trailingIcon = if (search.value.isNotEmpty()) {
                        { IconButton(onClick = { search.value = ""; reload() }, content = ComposableSingletons.LaporanBarangLarisScreen.clearIcon) }
                    } else null,
                    singleLine = true
                )
            }
            // The totals appear only once a report has loaded. During a reload they keep the last
            // successful values.
            report.value?.let { r ->
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        ReportTotalRow("Total Terjual", "${r.grandTotalQty} pcs")
                        // toLong cuts off any fraction before the amount is grouped.
                        ReportTotalRow("Total Omzet", "Rp ${fmt.format(r.grandTotalOmzet.toLong())}")
                        if (isSuperuser) {
                            ReportTotalRow("Total Modal", "Rp ${fmt.format(r.grandTotalModal.toLong())}")
                            ReportTotalRow("Total Laba", "Rp ${fmt.format(r.grandTotalLaba.toLong())}")
                        }
                    }
                }
            }
            when {
                // The loader shows only while the very first load is running. Later reloads keep
                // the previous items on screen. If the first load fails, isLoading is false and
                // report is still null, so the empty state shows.
                isLoading.value && report.value == null -> item(content = ComposableSingletons.LaporanBarangLarisScreen.loadingItem)
                items.isEmpty() -> item(content = ComposableSingletons.LaporanBarangLarisScreen.emptyStateItem)
                else -> items(
                    items.size,
                    key = laporanBarangLarisItemKey({ _, itm -> itm.productId }, items),
                    contentType = laporanBarangLarisItemContentType(items),
                    itemContent = laporanBarangLarisItemContent(items, expandedProductId, isSuperuser, fmt, onNavigateToDetailNota)
                )
            }
        }
    }
}

/** Opens the product's history, or closes it when it is the one open. */
internal fun toggleProduct(isExpanded: Boolean, itm: TransaksiBarangGroupDto, expandedProductId: MutableState<Int?>) {
    // Relies on the isExpanded value passed in rather than comparing ids. If product 7 is closed
    // this sets 7, and if it is open this sets null.
    expandedProductId.value = if (isExpanded) null else itm.productId
}

/** The product's place in the ranking, counted from 1. */
@Composable
internal fun rankBadge(index: Int) {
    Box(contentAlignment = Alignment.Center) {
        // index counts from 0, so index 0 shows 1. The first three places, indexes 0 to 2, get the
        // amber color.
        Text("${index + 1}", color = if (index < 3) Color(0xFFD97706) else TextMuted, fontSize = 12.sp, fontWeight = FontWeight.Black)
    }
}

/** How many units of the product were sold in the period. */
@Composable
internal fun soldQtyBadge(itm: TransaksiBarangGroupDto) {
    Text(
        "${itm.totalQty} Terjual",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
        color = Color(0xFF0066FF), fontSize = 10.sp, fontWeight = FontWeight.Bold
    )
}

/** One sale of the product; tapping it opens the nota. */
@Composable
internal fun ProductHistoryEntryContent(
    hist: TransaksiBarangHistoryDto,
    onNavigateToDetailNota: (Int) -> Unit,
    isSuperuser: Boolean,
    rupiahFormat: NumberFormat
) {
    // The whole row is the tap target and passes the numeric saleId to the nota screen.
    Column(
        Modifier.fillMaxWidth().clickable { onNavigateToDetailNota(hist.saleId) }.padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        ReportTotalRow(hist.receiptNo, "Rp ${rupiahFormat.format(hist.subtotal.toLong())}")
        Text("${hist.tglFormatted} ${hist.jamFormatted} • ${hist.pelanggan} • Qty ${hist.qty}", color = TextMuted, fontSize = 10.5.sp)
        // The cost and profit of this single sale are shown only to Owner and Admin.
        if (isSuperuser) {
            Text(
                "Modal Rp ${rupiahFormat.format(hist.modal.toLong())} • Laba Rp ${rupiahFormat.format(hist.laba.toLong())}",
                color = Color(0xFFD97706), fontSize = 10.sp, fontFamily = FontFamily.Monospace
            )
        }
    }
}
