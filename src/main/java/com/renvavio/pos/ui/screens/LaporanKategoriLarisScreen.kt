/*
 * Lists sales per category for a chosen period by giving the shared PeriodReportScreen a loader
 * for getTransaksiKategori, plus this report's totals and rows. The expanded state is one
 * remembered category name, so at most one category is open, and tapping it again closes it.
 * Everyone sees quantity and omzet, while laba is added for Owner and Admin, with a blank role
 * read as Owner. Each row is drawn by a card object built from the items, the expanded state, the
 * role flag and the formatter. The category card below shows the totals and animates in the
 * product breakdown.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.TransaksiKategoriGroupDto
import com.renvavio.pos.data.api.TransaksiKategoriProductDto
import com.renvavio.pos.data.api.TransaksiKategoriReportResponseDto
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import java.util.Locale

/** "Kategori Laris": categories ranked by omzet in a period; one opens to its products. */
@Composable
fun LaporanKategoriLarisScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val fmt = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    // Uses the same role rule as Barang Laris: a blank role becomes Owner.
    val role = viewModel.tokenManager.userRole.ifBlank { "Owner" }
    val isSuperuser = role.equals("Owner", ignoreCase = true) || role.equals("Admin", ignoreCase = true)
    // Holds the name of the open category, or null when none is open.
    val expandedCategory = remember { mutableStateOf<String?>(null) }
    PeriodReportScreen<TransaksiKategoriReportResponseDto>(
        viewModel, "Kategori Laris", Icons.Filled.Category, Color(0xFF8B5CF6),
        "Periode Penjualan" to "Pilih rentang tanggal kategori terlaris", "Tidak ada data penjualan kategori pada periode ini.",
        onOpenDrawer, onNavigateToProfile, onLogout,
        load = { start, end -> getTransaksiKategori(start, end) },
        dates = { it.startDate to it.endDate },
        isEmpty = { it.items.isEmpty() },
        totals = { r ->
            ReportTotalRow("Total Terjual", "${r.grandTotalQty} pcs")
            ReportTotalRow("Total Omzet", "Rp ${fmt.format(r.grandTotalOmzet.toLong())}")
            if (isSuperuser) ReportTotalRow("Total Laba", "Rp ${fmt.format(r.grandTotalLaba.toLong())}")
        }
    ) { r ->
        val items = r?.items.orEmpty()
        // The card is a class of composable function type, so each row calls it rather than taking it as the lambda.
        val card = LaporanKategoriCardItem(items, expandedCategory, isSuperuser, fmt)
        // Category names are the item keys, so each name must be unique within one response,
        // because Compose rejects duplicate keys in a lazy list.
        items(
            items.size,
            key = LaporanKategoriItemKey({ _, itm -> itm.category }, items),
            contentType = LaporanKategoriItemContentType(items)
        ) { card(this, it) }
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
        // Only the header block is the tap target. isExp comes from the caller, so a tap either
        // sets this category or clears the state.
        Column(Modifier.fillMaxWidth().clickable { expandedCategory.value = if (isExp) null else itm.category }) {
            Text(itm.category, color = TextDark, fontSize = 13.5.sp, fontWeight = FontWeight.Black)
            Text("${itm.totalQty} pcs terjual", color = TextMuted, fontSize = 10.5.sp)
        }
        // Laba is placed above omzet and is shown only to superusers.
        if (isSuperuser) ReportTotalRow("Laba", "Rp ${rupiahFormat.format(itm.totalLaba.toLong())}")
        ReportTotalRow("Omzet", "Rp ${rupiahFormat.format(itm.totalOmzet.toLong())}")
        // The product breakdown stays composed while it animates out. The content built by
        // LaporanKategoriRincianContent is called with the AnimatedVisibility scope.
        AnimatedVisibility(visible = isExp) { LaporanKategoriRincianContent(itm, isSuperuser, rupiahFormat)(this) }
    }
}

/** The product's quantity sold, in the badge beside its name. */
@Composable
internal fun LaporanKategoriLarisQtyBadge(prod: TransaksiKategoriProductDto) {
    Text("${prod.qty} pcs", Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color(0xFF0066FF), fontSize = 10.sp, fontWeight = FontWeight.Bold)
}
