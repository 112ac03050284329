package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import com.renvavio.pos.data.api.SetSelesaiManualRequest
import com.renvavio.pos.data.api.TransaksiOnlineItemDto
import com.renvavio.pos.data.api.TransaksiOnlineResponseDto
import com.renvavio.pos.data.api.UpdateResiRequest
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.DarkNavy
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * "Transaksi Online": the marketplace orders of the last 30 days in tabs by shipping status, each
 * with its resi and courier, a manual finish, the tracking modal and the way to the sale's detail.
 */
@Composable
fun TransaksiOnlineScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateTo: (String) -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val rupiahFormat = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    val day = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US) }
    val startDateIso = remember { mutableStateOf(day.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -30) }.time)) }
    val endDateIso = remember { mutableStateOf(day.format(Date())) }
    val reportData = remember { mutableStateOf<TransaksiOnlineResponseDto?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val selectedTab = remember { mutableStateOf("semua") }
    val targetSaleId = remember { mutableStateOf<Int?>(null) }
    val targetReceiptNo = remember { mutableStateOf("") }
    val inputResi = remember { mutableStateOf("") }
    val inputKurir = remember { mutableStateOf("") }
    val showResiDialog = remember { mutableStateOf(false) }
    val trackingModalItem = remember { mutableStateOf<Pair<String, String>?>(null) }
    val canAccessTrackingResi = remember { canAccessTrackingResi(viewModel) }
    val onNavigateToDetailNota: (Int) -> Unit = remember(onNavigateTo) { { saleId -> onNavigateTo("detail_nota/$saleId") } }

    LaunchedEffect(Unit) { loadTransaksiOnline(scope, viewModel, context, isLoading, startDateIso, endDateIso, reportData) }

    val data = reportData.value
    val tabs: List<Any?> = listOf(
        Triple("semua", "Semua (${data?.countSemua ?: 0})", DarkNavy),
        Triple("diproses", "Diproses (${data?.countDiproses ?: 0})", Color(0xFFF59E0B)),
        Triple("dikirim", "Dikirim (${data?.countDikirim ?: 0})", Color(0xFF0066FF)),
        Triple("selesai", "Selesai (${data?.countSelesai ?: 0})", Color(0xFF10B981)),
        Triple("batal", "Batal (${data?.countBatal ?: 0})", Color(0xFFEF4444))
    )
    val transactions: List<TransaksiOnlineItemDto> =
        data?.transactions.orEmpty().filter { selectedTab.value == "semua" || it.kategoriTab == selectedTab.value }

    Scaffold(
        containerColor = LightBg,
        topBar = {
            PosTopAppBar(
                title = "Transaksi Online",
                subtitle = "Penjualan / Online · ${startDateIso.value} s/d ${endDateIso.value}",
                icon = Icons.Filled.Language,
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout
            ) {
                IconButton(onClick = { loadTransaksiOnline(scope, viewModel, context, isLoading, startDateIso, endDateIso, reportData) }) {
                    Icon(Icons.Filled.Refresh, contentDescription = "Refresh", tint = TextDark)
                }
            }
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                val tabContent = TabContent(tabs, selectedTab)
                items(
                    count = tabs.size,
                    key = TabKeyAt({ (it as Triple<*, *, *>).first as String }, tabs),
                    contentType = TabContentTypeAt(TabDefaultContentType, tabs)
                ) { index -> tabContent(this, index) }
            }
            val itemContent = ItemContent(
                transactions, onNavigateToDetailNota, rupiahFormat, canAccessTrackingResi, scope, viewModel, context,
                targetSaleId, targetReceiptNo, inputResi, inputKurir, showResiDialog, trackingModalItem,
                isLoading, startDateIso, endDateIso, reportData
            )
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 14.dp, end = 14.dp, bottom = 14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                if (isLoading.value) item { Text("Memuat transaksi online...", color = TextMuted, fontSize = 12.sp) }
                if (transactions.isEmpty() && !isLoading.value) {
                    item { Text("Tidak ada pesanan online di tab ini", color = TextMuted, fontSize = 12.sp) }
                }
                items(count = transactions.size, key = { transactions[it].id }) { index -> itemContent(this, index) }
            }
        }
    }

    if (showResiDialog.value) {
        AlertDialog(
            onDismissRequest = { showResiDialog.value = false },
            title = { Text("Resi ${targetReceiptNo.value}", color = TextDark, fontSize = 16.sp, fontWeight = FontWeight.Black) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = inputKurir.value,
                        onValueChange = { inputKurir.value = it },
                        label = { Text("Kurir / Ekspedisi") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = inputResi.value,
                        onValueChange = { inputResi.value = it },
                        label = { Text("Nomor Resi") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        saveResi(
                            scope, viewModel, context, targetSaleId.value ?: 0, inputResi.value, inputKurir.value,
                            showResiDialog, isLoading, startDateIso, endDateIso, reportData
                        )
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF))
                ) { Text("Simpan") }
            },
            dismissButton = { TextButton(onClick = { showResiDialog.value = false }) { Text("Batal") } }
        )
    }

    trackingModalItem.value?.let { (kurir, noResi) ->
        AlertDialog(
            onDismissRequest = { trackingModalItem.value = null },
            shape = RoundedCornerShape(16.dp),
            title = { Text("Lacak Resi", color = TextDark, fontSize = 16.sp, fontWeight = FontWeight.Black) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(kurir, color = TextMuted, fontSize = 12.sp)
                    Text(noResi, color = TextDark, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                }
            },
            confirmButton = { TextButton(onClick = { trackingModalItem.value = null }) { Text("Tutup") } }
        )
    }
}

private fun loadTransaksiOnline(
    scope: CoroutineScope,
    viewModel: PosViewModel,
    context: Context,
    isLoading: MutableState<Boolean>,
    startDateIso: MutableState<String>,
    endDateIso: MutableState<String>,
    reportData: MutableState<TransaksiOnlineResponseDto?>
) {
    scope.launch {
        isLoading.value = true
        viewModel.repository.getTransaksiOnlineData(startDateIso.value, endDateIso.value)
            .onSuccess { reportData.value = it }
            .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat transaksi online", Toast.LENGTH_SHORT).show() }
        isLoading.value = false
    }
}

private fun saveResi(
    scope: CoroutineScope,
    viewModel: PosViewModel,
    context: Context,
    saleId: Int,
    noResi: String,
    kurir: String,
    showResiDialog: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    startDateIso: MutableState<String>,
    endDateIso: MutableState<String>,
    reportData: MutableState<TransaksiOnlineResponseDto?>
) {
    scope.launch {
        viewModel.repository.updateResiOnline(UpdateResiRequest(saleId = saleId, noResi = noResi, kurir = kurir))
            .onSuccess {
                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
                showResiDialog.value = false
                loadTransaksiOnline(scope, viewModel, context, isLoading, startDateIso, endDateIso, reportData)
            }
            .onFailure { Toast.makeText(context, it.message ?: "Gagal menyimpan resi", Toast.LENGTH_SHORT).show() }
    }
}

/** Marks the order finished by hand (the courier's status may never arrive) and reloads the tabs. */
internal fun handleSetSelesai(
    scope: CoroutineScope,
    viewModel: PosViewModel,
    context: Context,
    isLoading: MutableState<Boolean>,
    startDateIso: MutableState<String>,
    endDateIso: MutableState<String>,
    reportData: MutableState<TransaksiOnlineResponseDto?>,
    saleId: Int
) {
    scope.launch {
        viewModel.repository.setSelesaiManualOnline(SetSelesaiManualRequest(saleId = saleId))
            .onSuccess { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
            .onFailure { Toast.makeText(context, it.message ?: "Gagal menyelesaikan pesanan", Toast.LENGTH_SHORT).show() }
        loadTransaksiOnline(scope, viewModel, context, isLoading, startDateIso, endDateIso, reportData)
    }
}
