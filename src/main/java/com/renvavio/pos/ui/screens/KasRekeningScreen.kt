package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.BankAccountDto
import com.renvavio.pos.data.api.EditRekeningRequest
import com.renvavio.pos.data.api.KasRekeningResponseDto
import com.renvavio.pos.data.api.OperasionalKasRequest
import com.renvavio.pos.data.api.QrisTransactionDto
import com.renvavio.pos.data.api.TambahRekeningRequest
import com.renvavio.pos.ui.components.AlertType
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.components.PriceInputField
import com.renvavio.pos.ui.components.SweetAlertModal
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.DarkNavy
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Kas & Saldo: the store's cash and bank accounts with their balances, deposits, transfers between
 * them, operational income and expenses by category, the mutation log and QRIS payments.
 */
@Composable
fun KasRekeningScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val rupiahFormat = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }

    val kasData = remember { mutableStateOf<KasRekeningResponseDto?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val sweetAlertData = remember { mutableStateOf<Pair<String, String>?>(null) }

    val selectedAccountForAction = remember { mutableStateOf<BankAccountDto?>(null) }
    val setorNominal = remember { mutableStateOf("") }
    val showSetorDanaDialog = remember { mutableStateOf(false) }
    val rekTipe = remember { mutableStateOf("Bank") }
    val rekNamaBank = remember { mutableStateOf("") }
    val rekNomor = remember { mutableStateOf("") }
    val rekAtasNama = remember { mutableStateOf("") }
    val rekLimit = remember { mutableStateOf("") }
    val showEditRekeningDialog = remember { mutableStateOf(false) }

    val trFromAccountId = remember { mutableStateOf<Int?>(null) }
    val trToAccountId = remember { mutableStateOf<Int?>(null) }
    val trNominal = remember { mutableStateOf(0.0) }

    val opTipe = remember { mutableStateOf("Keluar") }
    val opAccountId = remember { mutableStateOf<Int?>(null) }
    val opKategoriId = remember { mutableStateOf<Int?>(null) }
    val opNominal = remember { mutableStateOf(0.0) }
    val opKeterangan = remember { mutableStateOf("") }
    val showKategoriDialog = remember { mutableStateOf(false) }
    val newKategoriNama = remember { mutableStateOf("") }

    val mutasiFilter = remember { mutableStateOf("Semua") }
    val selectedQrisTrxForDetail = remember { mutableStateOf<QrisTransactionDto?>(null) }

    LaunchedEffect(Unit) { refreshKasRekening(scope, viewModel, kasData, isLoading, context) }

    val data = kasData.value
    val accounts = data?.accounts ?: emptyList()

    Scaffold(
        topBar = {
            PosTopAppBar(
                title = "Kas & Saldo",
                subtitle = "Keuangan / Kas & Rekening",
                icon = Icons.Filled.AccountBalanceWallet,
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout,
                actions = {
                    IconButton(onClick = { refreshKasRekening(scope, viewModel, kasData, isLoading, context) }) {
                        Icon(Icons.Default.Refresh, contentDescription = "Refresh")
                    }
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).background(LightBg),
            contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    color = DarkNavy
                ) {
                    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text("Total Saldo", color = Color(0xFFCBD5E1), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            Text(
                                "Rp ${rupiahFormat.format((data?.totalSaldo ?: 0.0).toLong())}",
                                color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black
                            )
                        }
                        if (isLoading.value) CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                // A new account starts from empty fields; selectedAccountForAction null tells the
                // dialog to add rather than edit.
                OutlinedButton(onClick = {
                    selectedAccountForAction.value = null
                    rekTipe.value = "Bank"
                    rekNamaBank.value = ""
                    rekNomor.value = ""
                    rekAtasNama.value = ""
                    rekLimit.value = ""
                    showEditRekeningDialog.value = true
                }) { Text("+ Tambah Rekening") }
            }

            items(accounts, key = { it.id }) { acc ->
                val isCash = acc.tipeAkun.equals("Tunai", true) || acc.tipeAkun.equals("Kas", true)
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = Color.White,
                    border = BorderStroke(1.dp, BorderColor),
                    shadowElevation = 1.dp
                ) {
                    CashAccountCardContent(
                        isCash = isCash, acc = acc,
                        iconBg = if (isCash) Color(0xFFDCFCE7) else Color(0xFFDBEAFE),
                        iconTint = if (isCash) Color(0xFF16A34A) else Color(0xFF0066FF),
                        scope = scope, viewModel = viewModel, context = context,
                        selectedAccountForAction = selectedAccountForAction, setorNominal = setorNominal,
                        showSetorDanaDialog = showSetorDanaDialog, rekTipe = rekTipe, rekNamaBank = rekNamaBank,
                        rekNomor = rekNomor, rekAtasNama = rekAtasNama, rekLimit = rekLimit,
                        showEditRekeningDialog = showEditRekeningDialog, sweetAlertData = sweetAlertData,
                        isLoading = isLoading, kasData = kasData, opAccountId = opAccountId,
                        trFromAccountId = trFromAccountId, trToAccountId = trToAccountId, rupiahFormat = rupiahFormat
                    )
                }
            }

            // Pindah saldo antar rekening
            item {
                KasSection("Transfer Antar Rekening") {
                    Text("Dari:", color = TextMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(accounts.size, contentType = FromAccountContentType(BankAccountNullKey, accounts)) { index ->
                            FromAccountItem(accounts, trFromAccountId)(this, index)
                        }
                    }
                    Text("Ke:", color = TextMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(accounts.size, contentType = ToAccountContentType(ToAccountDefaultKey.INSTANCE, accounts)) { index ->
                            ToAccountItem(accounts, trToAccountId)(this, index)
                        }
                    }
                    PriceInputField(
                        value = trNominal.value, onValueChange = { trNominal.value = it },
                        label = "Nominal Transfer (Rp)", modifier = Modifier.fillMaxWidth()
                    )
                    Button(
                        onClick = { scope.launch { transferKasAction(viewModel, trFromAccountId, trToAccountId, trNominal, kasData, isLoading, context) } },
                        enabled = !isLoading.value,
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF)),
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Transfer Saldo") }
                }
            }

            // Pemasukan / pengeluaran operasional
            item {
                KasSection("Catat Kas Operasional") {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        listOf("Masuk", "Keluar").forEach { tipe ->
                            FilterChip(
                                selected = opTipe.value == tipe,
                                // The categories differ per direction, so the chosen one is dropped.
                                onClick = { opTipe.value = tipe; opKategoriId.value = null },
                                label = { Text("Kas $tipe", fontSize = 11.sp) }
                            )
                        }
                    }
                    Text("Rekening:", color = TextMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(accounts.size, contentType = BankAccountContentType(BankAccountNullKey, accounts)) { index ->
                            BankAccountItem(accounts, opAccountId).invoke(this, index)
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Kategori:", color = TextMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        TextButton(onClick = { newKategoriNama.value = ""; showKategoriDialog.value = true }) { Text("+ Kategori", fontSize = 11.sp) }
                    }
                    val kategoriList = if (opTipe.value == "Masuk") data?.kategoriMasuk ?: emptyList() else data?.kategoriKeluar ?: emptyList()
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(kategoriList.size, contentType = TxCategoryContentType(TxCategoryNullKey, kategoriList)) { index ->
                            TxCategoryItem(kategoriList, opKategoriId).invoke(this, index)
                        }
                    }
                    PriceInputField(
                        value = opNominal.value, onValueChange = { opNominal.value = it },
                        label = "Nominal (Rp)", modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = opKeterangan.value, onValueChange = { opKeterangan.value = it },
                        label = { Text("Keterangan") }, singleLine = true, modifier = Modifier.fillMaxWidth()
                    )
                    Button(
                        onClick = {
                            scope.launch {
                                catatOperasionalAction(viewModel, opTipe, opAccountId, opKategoriId, opNominal, opKeterangan, kasData, isLoading, context)
                            }
                        },
                        enabled = !isLoading.value,
                        colors = ButtonDefaults.buttonColors(containerColor = DarkNavy),
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Simpan Transaksi Kas") }
                }
            }

            item {
                Text("Mutasi Rekening", color = TextDark, fontSize = 14.sp, fontWeight = FontWeight.Black)
                Spacer(modifier = Modifier.height(6.dp))
                val filters = listOf("Semua", "Masuk", "Keluar")
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(filters.size) { index -> MutasiFilterItem(filters, mutasiFilter).invoke(this, index) }
                }
            }
            val mutasi = (data?.mutasi ?: emptyList()).filter { mutasiFilter.value == "Semua" || it.tipeMutasi == mutasiFilter.value }
            if (mutasi.isEmpty()) {
                item { Text("Belum ada mutasi.", color = Color(0xFF94A3B8), fontSize = 12.sp) }
            }
            items(mutasi, key = { "mutasi-${it.id}" }) { m ->
                val masuk = m.tipeMutasi == "Masuk"
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = Color.White,
                    border = BorderStroke(1.dp, BorderColor)
                ) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text("${m.namaBank} · ${m.sumberTransaksi}", color = TextDark, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                            Text("${m.namaKategori} · ${m.keterangan}", color = TextMuted, fontSize = 11.sp)
                            Text(m.waktuFormatted, color = Color(0xFF94A3B8), fontSize = 10.sp)
                        }
                        Column(horizontalAlignment = Alignment.End) {
                            Text(
                                "${if (masuk) "+" else "-"} Rp ${rupiahFormat.format(m.nominal.toLong())}",
                                color = if (masuk) Color(0xFF16A34A) else Color(0xFFDC2626), fontSize = 12.sp, fontWeight = FontWeight.Black
                            )
                            Text("Saldo Rp ${rupiahFormat.format(m.saldoAkhir.toLong())}", color = TextMuted, fontSize = 10.sp)
                        }
                    }
                }
            }

            item { Text("Transaksi QRIS", color = TextDark, fontSize = 14.sp, fontWeight = FontWeight.Black) }
            val qris = data?.qrisTransactions ?: emptyList()
            if (qris.isEmpty()) {
                item { Text("Belum ada transaksi QRIS.", color = Color(0xFF94A3B8), fontSize = 12.sp) }
            }
            items(qris.size) { index -> QrisTransactionItem(qris, selectedQrisTrxForDetail, rupiahFormat)(this, index) }
        }
    }

    if (showSetorDanaDialog.value) {
        val acc = selectedAccountForAction.value
        AlertDialog(
            onDismissRequest = { showSetorDanaDialog.value = false },
            title = { Text("Setor Dana ke ${acc?.namaBank.orEmpty()}", fontWeight = FontWeight.Bold) },
            text = {
                PriceInputField(
                    value = setorNominal.value.toDoubleOrNull() ?: 0.0,
                    onValueChange = { setorNominal.value = if (it > 0) it.toLong().toString() else "" },
                    label = "Nominal Setor (Rp)", modifier = Modifier.fillMaxWidth()
                )
            },
            confirmButton = {
                Button(onClick = {
                    scope.launch { setorDanaAction(viewModel, acc, setorNominal, showSetorDanaDialog, kasData, isLoading, context) }
                }) { Text("Setor") }
            },
            dismissButton = { TextButton(onClick = { showSetorDanaDialog.value = false }) { Text("Batal") } }
        )
    }

    if (showEditRekeningDialog.value) {
        val editing = selectedAccountForAction.value
        AlertDialog(
            onDismissRequest = { showEditRekeningDialog.value = false },
            title = { Text(if (editing == null) "Tambah Rekening" else "Edit Rekening", fontWeight = FontWeight.Bold) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        listOf("Tunai", "Bank", "E-Wallet").forEach { tipe ->
                            FilterChip(selected = rekTipe.value == tipe, onClick = { rekTipe.value = tipe }, label = { Text(tipe, fontSize = 11.sp) })
                        }
                    }
                    OutlinedTextField(rekNamaBank.value, { rekNamaBank.value = it }, label = { Text("Nama Bank / Akun") }, singleLine = true)
                    OutlinedTextField(rekNomor.value, { rekNomor.value = it }, label = { Text("Nomor Rekening") }, singleLine = true)
                    OutlinedTextField(rekAtasNama.value, { rekAtasNama.value = it }, label = { Text("Atas Nama") }, singleLine = true)
                    PriceInputField(
                        value = rekLimit.value.toDoubleOrNull() ?: 0.0,
                        onValueChange = { rekLimit.value = if (it > 0) it.toLong().toString() else "" },
                        label = "Limit Bulanan (Rp)"
                    )
                }
            },
            confirmButton = {
                Button(onClick = {
                    scope.launch {
                        simpanRekeningAction(
                            viewModel, editing, rekTipe, rekNamaBank, rekNomor, rekAtasNama, rekLimit,
                            showEditRekeningDialog, sweetAlertData, kasData, isLoading, context
                        )
                    }
                }) { Text("Simpan") }
            },
            dismissButton = { TextButton(onClick = { showEditRekeningDialog.value = false }) { Text("Batal") } }
        )
    }

    if (showKategoriDialog.value) {
        AlertDialog(
            onDismissRequest = { showKategoriDialog.value = false },
            title = { Text("Kategori Kas ${opTipe.value}", fontWeight = FontWeight.Bold) },
            text = {
                OutlinedTextField(newKategoriNama.value, { newKategoriNama.value = it }, label = { Text("Nama Kategori") }, singleLine = true)
            },
            confirmButton = {
                Button(onClick = {
                    scope.launch {
                        viewModel.repository.tambahKategoriKas(opTipe.value, newKategoriNama.value.trim())
                            .onSuccess {
                                Toast.makeText(context, "Kategori berhasil ditambahkan!", Toast.LENGTH_SHORT).show()
                                showKategoriDialog.value = false
                                refreshKasRekening(scope, viewModel, kasData, isLoading, context)
                            }
                            .onFailure { Toast.makeText(context, it.message ?: "Gagal menambah kategori", Toast.LENGTH_SHORT).show() }
                    }
                }) { Text("Tambah") }
            },
            dismissButton = { TextButton(onClick = { showKategoriDialog.value = false }) { Text("Batal") } }
        )
    }

    selectedQrisTrxForDetail.value?.let { tr ->
        AlertDialog(
            onDismissRequest = { selectedQrisTrxForDetail.value = null },
            title = { Text(tr.receiptNo, fontWeight = FontWeight.Bold) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Tanggal: ${tr.tanggal}")
                    Text("Pelanggan: ${tr.customerName}")
                    Text("Kasir: ${tr.cashierName}")
                    Text("Total: Rp ${rupiahFormat.format(tr.totalAmount.toLong())}")
                    Text("Dibayar: Rp ${rupiahFormat.format(tr.paidAmount.toLong())}")
                    Text("Status: ${tr.status}")
                }
            },
            confirmButton = { TextButton(onClick = { selectedQrisTrxForDetail.value = null }) { Text("Tutup") } }
        )
    }

    sweetAlertData.value?.let { (title, message) ->
        SweetAlertModal(AlertType.SUCCESS, title, message, "OK") { sweetAlertData.value = null }
    }
}

@Composable
private fun KasSection(title: String, content: @Composable () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Color.White,
        border = BorderStroke(1.dp, BorderColor)
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, color = TextDark, fontSize = 14.sp, fontWeight = FontWeight.Black)
            content()
        }
    }
}

private fun refreshKasRekening(
    scope: CoroutineScope,
    viewModel: PosViewModel,
    kasData: MutableState<KasRekeningResponseDto?>,
    isLoading: MutableState<Boolean>,
    context: Context
) {
    isLoading.value = true
    scope.launch {
        try {
            kasData.value = viewModel.getKasRekening()
        } catch (e: Exception) {
            Toast.makeText(context, e.message ?: "Gagal memuat kas & rekening", Toast.LENGTH_SHORT).show()
        } finally {
            isLoading.value = false
        }
    }
}

/** Reloads after a change; the list's balances come from the server, never from local sums. */
private suspend fun reloadKas(viewModel: PosViewModel, kasData: MutableState<KasRekeningResponseDto?>) {
    viewModel.repository.getKasRekeningData().onSuccess { kasData.value = it }
}

private suspend fun setorDanaAction(
    viewModel: PosViewModel,
    acc: BankAccountDto?,
    setorNominal: MutableState<String>,
    showSetorDanaDialog: MutableState<Boolean>,
    kasData: MutableState<KasRekeningResponseDto?>,
    isLoading: MutableState<Boolean>,
    context: Context
) {
    val nominal = setorNominal.value.toDoubleOrNull() ?: 0.0
    if (acc == null || nominal <= 0) {
        Toast.makeText(context, "Nominal setor harus lebih dari 0", Toast.LENGTH_SHORT).show()
        return
    }
    isLoading.value = true
    viewModel.repository.setorDana(acc.id, nominal)
        .onSuccess {
            Toast.makeText(context, "Setor dana berhasil!", Toast.LENGTH_SHORT).show()
            showSetorDanaDialog.value = false
            reloadKas(viewModel, kasData)
        }
        .onFailure { Toast.makeText(context, it.message ?: "Gagal setor dana", Toast.LENGTH_SHORT).show() }
    isLoading.value = false
}

/** Adds an account when [editing] is null, else saves the edited attributes of [editing]. */
private suspend fun simpanRekeningAction(
    viewModel: PosViewModel,
    editing: BankAccountDto?,
    rekTipe: MutableState<String>,
    rekNamaBank: MutableState<String>,
    rekNomor: MutableState<String>,
    rekAtasNama: MutableState<String>,
    rekLimit: MutableState<String>,
    showEditRekeningDialog: MutableState<Boolean>,
    sweetAlertData: MutableState<Pair<String, String>?>,
    kasData: MutableState<KasRekeningResponseDto?>,
    isLoading: MutableState<Boolean>,
    context: Context
) {
    val nama = rekNamaBank.value.trim()
    if (nama.isEmpty()) {
        Toast.makeText(context, "Nama rekening wajib diisi", Toast.LENGTH_SHORT).show()
        return
    }
    val limit = rekLimit.value.toDoubleOrNull() ?: 0.0
    isLoading.value = true
    val result = if (editing == null) {
        viewModel.repository.tambahRekening(TambahRekeningRequest(tipeAkun = rekTipe.value, namaBank = nama, nomorRekening = rekNomor.value.trim(), atasNama = rekAtasNama.value.trim(), limitSaldo = limit))
    } else {
        viewModel.repository.editRekening(EditRekeningRequest(id = editing.id, tipeAkun = rekTipe.value, namaBank = nama, nomorRekening = rekNomor.value.trim(), atasNama = rekAtasNama.value.trim(), limitSaldo = limit))
    }
    result
        .onSuccess {
            showEditRekeningDialog.value = false
            sweetAlertData.value = Pair("Berhasil", "Rekening $nama disimpan")
            reloadKas(viewModel, kasData)
        }
        .onFailure { Toast.makeText(context, it.message ?: "Gagal menyimpan rekening", Toast.LENGTH_SHORT).show() }
    isLoading.value = false
}

/**
 * Both accounts must be chosen and differ, and the amount be above zero; whether the source holds
 * enough is the server's answer, shown as its message.
 */
private suspend fun transferKasAction(
    viewModel: PosViewModel,
    trFromAccountId: MutableState<Int?>,
    trToAccountId: MutableState<Int?>,
    trNominal: MutableState<Double>,
    kasData: MutableState<KasRekeningResponseDto?>,
    isLoading: MutableState<Boolean>,
    context: Context
) {
    val from = trFromAccountId.value
    val to = trToAccountId.value
    val message = when {
        from == null || to == null -> "Pilih rekening asal dan tujuan"
        from == to -> "Rekening asal dan tujuan harus berbeda"
        trNominal.value <= 0 -> "Nominal transfer harus lebih dari 0"
        else -> null
    }
    if (message != null || from == null || to == null) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        return
    }
    isLoading.value = true
    viewModel.repository.transferKas(from, to, trNominal.value)
        .onSuccess {
            Toast.makeText(context, "Transfer saldo berhasil!", Toast.LENGTH_SHORT).show()
            trNominal.value = 0.0
            reloadKas(viewModel, kasData)
        }
        .onFailure { Toast.makeText(context, it.message ?: "Gagal transfer saldo", Toast.LENGTH_SHORT).show() }
    isLoading.value = false
}

private suspend fun catatOperasionalAction(
    viewModel: PosViewModel,
    opTipe: MutableState<String>,
    opAccountId: MutableState<Int?>,
    opKategoriId: MutableState<Int?>,
    opNominal: MutableState<Double>,
    opKeterangan: MutableState<String>,
    kasData: MutableState<KasRekeningResponseDto?>,
    isLoading: MutableState<Boolean>,
    context: Context
) {
    val accountId = opAccountId.value
    if (accountId == null || opNominal.value <= 0) {
        Toast.makeText(context, "Pilih rekening dan isi nominal", Toast.LENGTH_SHORT).show()
        return
    }
    isLoading.value = true
    viewModel.repository.catatOperasionalKas(
        OperasionalKasRequest(tipe = opTipe.value, accountId = accountId, kategoriId = opKategoriId.value, nominal = opNominal.value, keterangan = opKeterangan.value.trim())
    )
        .onSuccess {
            Toast.makeText(context, "Transaksi kas berhasil dicatat!", Toast.LENGTH_SHORT).show()
            opNominal.value = 0.0
            opKeterangan.value = ""
            reloadKas(viewModel, kasData)
        }
        .onFailure { Toast.makeText(context, it.message ?: "Gagal mencatat transaksi kas", Toast.LENGTH_SHORT).show() }
    isLoading.value = false
}
