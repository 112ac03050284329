/*
 * Shows the store's expense records. Expenses and cash accounts are loaded from PosRepository into
 * remembered Compose state, summed into a total card and listed, and dialogs let the user record
 * or delete an expense. Every load goes through refresh, which runs on the screen's coroutine
 * scope and fills the expenses and cashAccounts holders. The total, the list, the header count and
 * the add dialog all read those holders. Adding and deleting both set the period filter back to
 * "Semua" and then call refresh, so the list returns to the full history. The row of period items
 * is built by PengeluaranItemContent from the same state holders and the view model.
 */
package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.CashAccountDto
import com.renvavio.pos.data.api.ExpenseDto
import com.renvavio.pos.data.repository.PosRepository
import com.renvavio.pos.ui.components.AlertType
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.components.PriceInputField
import com.renvavio.pos.ui.components.SweetConfirmModal
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.SimpleDateFormat
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * All screen state lives in remember blocks, so it survives recomposition but is rebuilt when the
 * screen leaves and re-enters composition. onOpenDrawer is only handed on to the top bar.
 */
@Composable
fun ExpenseScreen(viewModel: PosViewModel, onOpenDrawer: () -> Unit) {
    // The context builds the repository and is the target of every Toast on this screen.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so recomposition reuses one repository instead of constructing a new one each
    // time the screen redraws.
    val repository = remember { PosRepository(context) }
    // The id-ID number format groups thousands with dots, so a total of 17500 is shown as 17.500.
    val rupiahFormat = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }

    val expenses = remember { mutableStateOf<List<ExpenseDto>>(emptyList()) }
    val cashAccounts = remember { mutableStateOf<List<CashAccountDto>>(emptyList()) }
    val isLoading = remember { mutableStateOf(false) }
    // Controls whether the add dialog is in composition. Its inputs only exist while this is true.
    val showAddDialog = remember { mutableStateOf(false) }
    // A non-null value opens the delete confirmation. Both the confirm and the cancel action set
    // it back to null.
    val expenseToDelete = remember { mutableStateOf<ExpenseDto?>(null) }
    // Period filter: "Semua" is the whole history that refresh loads.
    val sdfDate = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US) }
    val periods = remember { listOf("Semua", "Hari Ini", "7 Hari", "Bulan Ini") }
    // Starts at "Semua" to match the unfiltered history that the first refresh loads. Adding and
    // deleting set it back to this value.
    val selectedFilterPeriod = remember { mutableStateOf("Semua") }
    val tglMulai = remember { mutableStateOf("") }
    val tglSelesai = remember { mutableStateOf("") }
    // Starts empty. The add dialog reads it with toIntOrNull, so an empty or non-numeric value
    // falls back to the first cash account.
    val inputAccountId = remember { mutableStateOf("") }

    // Load expenses and cash accounts on first composition
    LaunchedEffect(Unit) {
        // Keyed on the constant Unit, this runs once each time the screen enters composition and
        // not on later recompositions.
        refresh(scope, isLoading, repository, expenses, cashAccounts)
    }

    // Recomputed only when a new list is assigned. For example, nominals 15000 and 2500 give
    // 17500, shown as "Rp 17.500".
    val totalExpense = remember(expenses.value) { expenses.value.sumOf { it.nominal } }

    // The top bar's refresh button runs the same refresh as the first load. The floating button
    // only sets showAddDialog, and the add dialog is drawn inside this Scaffold's content lambda.
    Scaffold(
        topBar = {
            PosTopAppBar(
                title = "Pengeluaran Toko",
                subtitle = "Catatan Biaya & Operasional",
                icon = Icons.AutoMirrored.Filled.ReceiptLong,
                accentColor = Color(0xFFE11D48),
                onOpenDrawer = onOpenDrawer,
                actions = {
                    IconButton(onClick = { refresh(scope, isLoading, repository, expenses, cashAccounts) }) {
                        Icon(Icons.Default.Refresh, contentDescription = "Refresh")
                    }
                }
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { showAddDialog.value = true },
                icon = { Icon(Icons.Default.RemoveCircle, contentDescription = null) },
                text = { Text("Catat Pengeluaran") },
                containerColor = Color(0xFFE11D48),
                contentColor = Color.White
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(LightBg)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Total expense summary card
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                color = Color(0xFFFFF1F2),
                border = BorderStroke(1.dp, Color(0xFFFECDD3))
            ) {
                // SpaceBetween puts the label and amount at the start and the receipt icon at the
                // end of the card.
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Column {
                        Text(
                            text = "Total Pengeluaran",
                            color = Color(0xFFE11D48),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = "Rp ${rupiahFormat.format(totalExpense)}",
                            color = Color(0xFFBE123C),
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Black
                        )
                    }
                    Icon(
                        Icons.AutoMirrored.Filled.ReceiptLong,
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = Color(0xFFE11D48)
                    )
                }
            }

            Spacer(modifier = Modifier.height(10.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The item count equals the number of periods. Each item's content comes from
                // PengeluaranItemContent, which takes the periods, the date format, the scope, the
                // view model and the shared state holders, and returns a function called with this
                // item scope and the index.
                items(periods.size, contentType = PengeluaranItemContentType(NullContentType, periods)) { index ->
                    PengeluaranItemContent(
                        periods, sdfDate, scope, viewModel, context, selectedFilterPeriod, tglMulai, tglSelesai,
                        isLoading, expenses, inputAccountId
                    )(this, index)
                }
            }
            Spacer(modifier = Modifier.height(14.dp))

            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                Text(
                    text = "Riwayat Pengeluaran (${expenses.value.size})",
                    color = Color(0xFF0F172A),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                // The spinner sits in the header only, so rows that are already loaded stay
                // visible while a refresh runs.
                if (isLoading.value) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color(0xFFE11D48), strokeWidth = 2.dp)
                }
            }
            Spacer(modifier = Modifier.height(8.dp))

            // The empty message needs both an empty list and no load in progress. During the first
            // load, the empty LazyColumn and the header spinner show instead.
            if (expenses.value.isEmpty() && !isLoading.value) {
                // weight(1f) gives the box the rest of the column's height, so the message centres
                // in the free space below the header.
                Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.AutoMirrored.Filled.MenuBook, contentDescription = null, modifier = Modifier.size(48.dp), tint = TextMuted)
                        Spacer(modifier = Modifier.height(8.dp))
                        Text("Belum ada catatan pengeluaran di server.", color = TextMuted, fontSize = 13.sp)
                    }
                }
            } else {
                // weight(1f) keeps the list inside the remaining height so it scrolls there rather
                // than pushing past the screen.
                // The bottom padding lets the last row scroll clear of the floating button, which
                // would otherwise cover its delete icon.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(bottom = 72.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Rows are keyed by id, so each row's state follows its expense when the list
                    // is replaced. LazyColumn throws on duplicate keys, so ids must be unique
                    // within the list.
                    items(expenses.value, key = { it.id }) { dto ->
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = Color.White,
                            border = BorderStroke(1.dp, Color(0xFFE5E7EB)),
                            modifier = Modifier.fillMaxWidth(),
                            shadowElevation = 1.dp
                        ) {
                            // The row receives the expenseToDelete holder. Any non-null value
                            // placed there opens the confirmation modal below.
                            ExpenseItemContent(dto, rupiahFormat, expenseToDelete)
                        }
                    }
                }
            }
        }

        // Confirmation before deleting the selected expense
        expenseToDelete.value?.let { exp ->
            SweetConfirmModal(
                AlertType.WARNING,
                "Hapus Pengeluaran?",
                "Apakah Anda yakin ingin menghapus catatan pengeluaran '${exp.keterangan ?: exp.kategori}' sebesar Rp ${rupiahFormat.format(exp.nominal)}?",
                "Ya, Hapus",
                "Batal",
                Color(0xFFEF4444),
                {
                    // The id is read first and the holder cleared, so the modal closes at once,
                    // before the network call starts.
                    val targetId = exp.id
                    expenseToDelete.value = null
                    // The filter is reset because the refresh that follows loads the full history,
                    // not a filtered period.
                    selectedFilterPeriod.value = "Semua"
                    scope.launch {
                        // deleteExpense suspends until it finishes. A Toast reports success or the
                        // failure message, and the refresh below runs after either outcome.
                        repository.deleteExpense(targetId)
                            .onSuccess { Toast.makeText(context, "Pengeluaran berhasil dihapus", Toast.LENGTH_SHORT).show() }
                            .onFailure { Toast.makeText(context, "Gagal menghapus pengeluaran: ${it.message}", Toast.LENGTH_SHORT).show() }
                        // refresh launches its own coroutine on the same scope, so this coroutine
                        // ends right after starting it.
                        refresh(scope, isLoading, repository, expenses, cashAccounts)
                    }
                },
                { expenseToDelete.value = null }
            )
        }

        // Dialog for recording a new expense
        if (showAddDialog.value) {
            // These holders are remembered inside the if block, so closing the dialog drops them.
            // Each reopening starts with "Operasional", an empty amount and an empty note.
            val category = remember { mutableStateOf("Operasional") }
            val amountText = remember { mutableStateOf("") }
            val note = remember { mutableStateOf("") }
            // Defaults to the period filter's account, else the first cash account, or null when none are loaded. The remember has
            // no key, so accounts that arrive while the dialog is open do not change this choice.
            val selectedAccountId = remember { mutableStateOf(inputAccountId.value.toIntOrNull() ?: cashAccounts.value.firstOrNull()?.id) }
            // Six options give exactly two rows of three chips.
            val categoryOptions = listOf("Operasional", "Gaji Karyawan", "Listrik & Internet", "Sewa Tempat", "Aset Toko", "Lain-lain")

            // Dismissing by tapping outside or pressing back closes the dialog without saving, and
            // its inputs are discarded.
            AlertDialog(
                onDismissRequest = { showAddDialog.value = false },
                confirmButton = {
                    Button(onClick = {
                        val nominal = amountText.value.toDoubleOrNull() ?: 0.0
                        if (nominal > 0) {
                            // The launch only happens for an amount above zero. An empty or
                            // unparsable field becomes 0.0 and the button does nothing.
                            scope.launch {
                                // akunId is null when the filter holds no numeric id and no cash
                                // accounts have loaded yet.
                                val res = repository.postExpense(nominal = nominal, kategori = category.value, keterangan = note.value, akunId = selectedAccountId.value)
                                // Only success closes the dialog, resets the filter and reloads. A
                                // failed post leaves the dialog open with its inputs and shows no
                                // message.
                                if (res.isSuccess) {
                                    Toast.makeText(context, "Pengeluaran berhasil dicatat!", Toast.LENGTH_SHORT).show()
                                    showAddDialog.value = false
                                    selectedFilterPeriod.value = "Semua"
                                    refresh(scope, isLoading, repository, expenses, cashAccounts)
                                }
                            }
                        }
                    }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE11D48))) {
                        Text("Simpan Pengeluaran")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showAddDialog.value = false }) { Text("Batal") }
                },
                title = { Text("Catat Pengeluaran Baru", fontWeight = FontWeight.Bold) },
                text = {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        Text("Kategori:", color = TextMuted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Spacer(modifier = Modifier.height(4.dp))
                        // Three chips a row, so all six options fit; the default "Operasional"
                        // is among them, so one chip starts selected.
                        categoryOptions.chunked(3).forEach { row ->
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                                row.forEach { text ->
                                    FilterChip(
                                        selected = category.value == text,
                                        onClick = { category.value = text },
                                        label = { Text(text, fontSize = 10.5.sp) }
                                    )
                                }
                            }
                        }
                        Spacer(modifier = Modifier.height(8.dp))

                        // The amount is kept as text and read back as a Double. onValueChange
                        // truncates to whole rupiah, so 15000.9 is stored as "15000". A value of
                        // zero or less clears the field so the "0" placeholder shows.
                        PriceInputField(
                            value = amountText.value.toDoubleOrNull() ?: 0.0,
                            onValueChange = { amountText.value = if (it > 0) it.toLong().toString() else "" },
                            label = "Nominal Pengeluaran (Rp)",
                            placeholder = "0",
                            prefixText = "Rp ",
                            modifier = Modifier.fillMaxWidth()
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // The note is sent as keterangan even when left empty. The delete prompt
                        // falls back to kategori only when keterangan is null.
                        OutlinedTextField(
                            value = note.value, onValueChange = { note.value = it },
                            label = { Text("Catatan Keterangan") },
                            modifier = Modifier.fillMaxWidth(), singleLine = true
                        )
                    }
                }
            )
        }
    }
}

/**
 * Reloads both lists for the screen. It returns immediately, and the work runs in a coroutine on
 * the given scope.
 */
private fun refresh(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    repository: PosRepository,
    expenses: MutableState<List<ExpenseDto>>,
    cashAccounts: MutableState<List<CashAccountDto>>
) {
    // The flag is set before the launch, so the spinner appears on the recomposition that follows
    // the tap, before any network work starts.
    isLoading.value = true
    scope.launch {
        // The two calls run one after another. A failed call leaves the previous list in place,
        // because only onSuccess assigns the state.
        repository.getExpenses().onSuccess { expenses.value = it }
        repository.getCashAccounts().onSuccess { cashAccounts.value = it }
        // The flag is cleared after both calls return, whether they succeeded or failed, which
        // hides the header spinner and allows the empty message.
        isLoading.value = false
    }
}
