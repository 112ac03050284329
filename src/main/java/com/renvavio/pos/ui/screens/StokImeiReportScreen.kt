/*
 * Fetches the IMEI stock report into a state holder and lists one card per product, each with its
 * stock count and IMEIs. One reload coroutine serves both the first load and the top-bar refresh
 * button. The search text filters the loaded report locally on each recomposition, without calling
 * the server again. The list shows the search field and badge row first, then one of three things:
 * a loading item, an empty state or the product cards. The top-bar subtitle shows the report's SKU
 * and unit totals once a report is loaded.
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
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.StokImeiReportResponseDto
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.launch

/** "Stok By IMEI": the stock of every product with its IMEIs, searched by product, SKU or IMEI. */
@Composable
fun StokImeiReportScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    // The coroutines that reload launches belong to this scope, so they are cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    val report = remember { mutableStateOf<StokImeiReportResponseDto?>(null) }
    // Starts as true so the first frame shows the loading item instead of the empty state.
    val isLoading = remember { mutableStateOf(true) }
    val search = remember { mutableStateOf("") }
    // After a failure, report keeps its previous value, so a failed refresh leaves the old rows on
    // screen. isLoading is cleared after either outcome.
    val reload: () -> Unit = {
        scope.launch {
            isLoading.value = true
            viewModel.repository.getStokImei()
                .onSuccess { report.value = it }
                .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat stok IMEI", Toast.LENGTH_SHORT).show() }
            isLoading.value = false
        }
    }
    // Runs the first load once per entry into composition.
    LaunchedEffect(Unit) { reload() }

    Scaffold(
        containerColor = LightBg,
        topBar = {
            PosTopAppBar(
                title = "Stok By IMEI",
                subtitle = report.value?.let { "${it.totalSku} SKU • ${it.totalUnit} unit" }.orEmpty(),
                icon = Icons.Filled.QrCode,
                iconTint = Color(0xFF8B5CF6),
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout,
                actions = { IconButton(onClick = reload, content = refreshIcon) }
            )
        }
    ) { padding ->
        // Searched here: the endpoint takes no query.
        val q = search.value.trim().lowercase()
        // Matching ignores case and checks product name, SKU and each IMEI. For example, a search
        // for " ab " trims to "ab" and matches a product named "ABC". A blank search keeps every
        // row.
        val rows = report.value?.items.orEmpty().filter { p ->
            q.isEmpty() || q in p.namaProduk.lowercase() || q in p.sku.lowercase() || p.imeiList.any { q in it.lowercase() }
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The search field is the first list item, so it scrolls away with the content.
            item {
                OutlinedTextField(
                    value = search.value,
                    onValueChange = { search.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = searchPlaceholderText,
                    leadingIcon = searchIcon,
                    trailingIcon = if (search.value.isNotEmpty()) {
                        { IconButton(onClick = { search.value = "" }, content = clearIcon) }
                    } else null,
                    singleLine = true
                )
            }
            item { stockBadgeRow() }
            when {
                // The loading item appears only before any report exists. During a refresh, the
                // old rows stay on screen. After a failed first load, isLoading is false and
                // report is still null, so the empty state shows.
                isLoading.value && report.value == null -> item(content = loadingItem)
                // The same empty state covers both an empty report and a search that matched
                // nothing.
                rows.isEmpty() -> item(content = emptyStateSurface)
                else -> items(rows, key = { it.id }) { p ->
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = Color.White,
                        border = BorderStroke(1.dp, BorderColor)
                    ) {
                        // Product ids are the list keys, and Compose requires keys to be unique
                        // within a lazy list.
                        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            ReportTotalRow(p.namaProduk, "${p.totalStok} unit")
                            Text("SKU: ${p.sku} • ${p.category}", color = TextMuted, fontSize = 10.5.sp)
                            // Each IMEI gets its own monospace line. A product with no IMEIs shows
                            // only its name, stock and SKU lines.
                            p.imeiList.forEach { imei ->
                                Text(imei, color = TextDark, fontSize = 11.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
        }
    }
}
