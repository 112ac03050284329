/*
 * Lets the cashier push queued offline sales to the server and pull server data into offline
 * storage, with one shared progress dialog for both runs. The queue comes from the view model's
 * pendingTransactions flow. Each button calls startDialog, then a view-model method whose progress
 * callback moves the bar and the text and whose result callback goes to finish. A non-null dialog
 * title opens the dialog, and the confirm button appears only after finish has set finished. The
 * period chips only choose the day count passed to the download.
 */
package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.SuccessGreen
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.theme.WarningBg
import com.renvavio.pos.ui.theme.WarningOrange
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import java.util.Locale
import com.renvavio.pos.ui.screens.ComposableSingletonsSyncDataScreen as Ui

// The singletons are built by composableLambdaInstance, whose lambdas are the composable function
// types as the compiler lowers them: a cast gives the plain ones back their source type; the
// button labels run inside the button's Row slot with the current composer.
@Suppress("UNCHECKED_CAST")
private val syncRefreshIcon = Ui.refreshIcon as @Composable () -> Unit
@Suppress("UNCHECKED_CAST")
private val queueCleanCard = Ui.queueCleanContent as @Composable () -> Unit
/**
 * These top-level lambdas are created once, so every recomposition hands the buttons the same slot
 * instances; each one only forwards to its singleton.
 */
private val downloadLabel: @Composable RowScope.() -> Unit = { Ui.downloadButtonContent(currentComposer, 0) }
private val closeLabel: @Composable RowScope.() -> Unit = { Ui.closeButtonText(currentComposer, 0) }
private val doneLabel: @Composable RowScope.() -> Unit = { Ui.doneButtonText(currentComposer, 0) }

/**
 * "Sinkronisasi Data": the offline sales still queued on this phone and their upload, and the
 * download of the server's catalogue, customers and a period's sales into the phone's memory.
 */
@Composable
fun SyncDataScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val pending by viewModel.pendingTransactions.collectAsState()
    // Day count for the download, 30 until a chip is picked. It is held with remember, not
    // rememberSaveable, so it resets when the screen is recreated.
    val periodDays = remember { mutableIntStateOf(30) }
    val fmt = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    // The dialog serves both the upload and the download: null title = closed; finished = the run
    // has answered.
    val dialogTitle = remember { mutableStateOf<String?>(null) }
    val progressText = remember { mutableStateOf("") }
    val progress = remember { mutableFloatStateOf(0f) }
    val finished = remember { mutableStateOf(false) }
    val succeeded = remember { mutableStateOf(false) }

    // Resets the dialog for a new run. succeeded is not reset because it is read only while
    // finished is true, and finish writes it before setting finished.
    fun startDialog(title: String) {
        dialogTitle.value = title
        progressText.value = "Menyiapkan..."
        progress.floatValue = 0f
        finished.value = false
    }

    // On success the bar jumps to full. On failure it stays where the last progress update left
    // it, showing how far the run got. The same message also goes to a toast.
    fun finish(ok: Boolean, message: String) {
        progressText.value = message
        if (ok) progress.floatValue = 1f
        succeeded.value = ok
        finished.value = true
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    Scaffold(
        containerColor = LightBg,
        topBar = {
            PosTopAppBar(
                title = "Sinkronisasi Data",
                subtitle = "Pengaturan / Sinkronisasi",
                icon = Icons.Filled.Sync,
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout
            ) {
                // The app bar's refresh calls refreshProducts.
                IconButton(onClick = { viewModel.refreshProducts() }, content = syncRefreshIcon)
            }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item { Text("Antrean Offline", color = TextDark, fontSize = 14.sp, fontWeight = FontWeight.Black) }
            if (pending.isEmpty()) {
                // An empty queue shows the fixed all-clear card instead of the warning card and
                // the list.
                item { Surface(Modifier.fillMaxWidth(), RoundedCornerShape(12.dp), Color(0xFFF0FDF4), border = BorderStroke(1.dp, Color(0xFFBBF7D0)), content = queueCleanCard) }
            } else {
                item {
                    Surface(Modifier.fillMaxWidth(), RoundedCornerShape(12.dp), WarningBg, border = BorderStroke(1.dp, Color(0xFFFDE68A))) {
                        Column(Modifier.padding(14.dp)) {
                            Text("${pending.size} transaksi offline menunggu dikirim", color = WarningOrange, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            Text("Transaksi ini tersimpan di HP dan belum masuk ke cloud.", color = Color(0xFF92400E), fontSize = 11.sp)
                            Spacer(Modifier.height(10.dp))
                            // Progress is the share of the queue already sent: 3 of 12 sent puts
                            // the bar at 0.25.
                            Button(
                                onClick = {
                                    startDialog("Mengirim Antrean Offline")
                                    viewModel.syncPendingOfflineTransactions(
                                        onProgress = { synced, total, message ->
                                            progress.floatValue = synced.toFloat() / total
                                            progressText.value = message
                                        },
                                        onResult = { ok, message -> finish(ok, message) }
                                    )
                                },
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFF59E0B))
                            ) { Text("Kirim Antrean Sekarang", fontSize = 13.sp, fontWeight = FontWeight.Bold) }
                        }
                    }
                }
                // Keyed by localId, which must be unique among the queued sales.
                items(pending, key = { it.localId }) { tx ->
                    Surface(Modifier.fillMaxWidth(), RoundedCornerShape(10.dp), Color.White, border = BorderStroke(1.dp, BorderColor)) {
                        Row(Modifier.padding(12.dp)) {
                            Column(Modifier.weight(1f)) {
                                Text(tx.customerName, color = TextDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                Text("${tx.createdAt} · ${tx.paymentMethod}", color = TextMuted, fontSize = 11.sp)
                            }
                            // The total is cut to whole rupiah and grouped in the id-ID style, so
                            // 45999.5 shows as Rp 45.999.
                            Text("Rp ${fmt.format(tx.totalAmount.toLong())}", color = TextDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
            item {
                Spacer(Modifier.height(6.dp))
                Text("Tarik Data Server ke HP", color = TextDark, fontSize = 14.sp, fontWeight = FontWeight.Black)
                Text(
                    "Katalog produk & stok, kategori, pelanggan dan riwayat transaksi disimpan agar kasir tetap jalan saat offline.",
                    color = TextMuted, fontSize = 11.5.sp
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tapping a chip only stores the day count; nothing is fetched until the
                    // download button is pressed.
                    listOf(7, 30, 90).forEach { days ->
                        FilterChip(
                            selected = periodDays.intValue == days,
                            onClick = { periodDays.intValue = days },
                            label = { Text("$days Hari", fontSize = 12.sp) }
                        )
                    }
                }
                // The day count is read when the button is tapped and is used both in the title
                // and as the download period. When a summary comes back it adds a second line:
                // with 120 products, 45 customers and 300 transactions it reads "120 produk · 45
                // pelanggan · 300 transaksi" followed by the timestamp. Without a summary only the
                // message shows.
                Button(
                    onClick = {
                        startDialog("Tarik Data ${periodDays.intValue} Hari")
                        viewModel.downloadServerDataToOfflineMemory(
                            periodDays.intValue,
                            onProgress = { stage, fraction ->
                                progressText.value = stage
                                progress.floatValue = fraction
                            }
                        ) { ok, summary, message ->
                            finish(ok, if (summary == null) message else "$message\n${summary.totalProducts} produk · ${summary.totalCustomers} pelanggan · ${summary.totalTransactions} transaksi (${summary.syncTimestamp})")
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF)),
                    content = downloadLabel
                )
            }
        }
    }

    // Copied to a local so the null check smart-casts for the title slot.
    val title = dialogTitle.value
    if (title != null) {
        AlertDialog(
            // Only a finished run can be dismissed; the work goes on in the view model either way.
            onDismissRequest = { if (finished.value) dialogTitle.value = null },
            title = { Text(title, fontSize = 16.sp, fontWeight = FontWeight.Black) },
            text = {
                Column {
                    // The bar reads the progress state through a lambda, so it follows each value
                    // the callbacks write.
                    LinearProgressIndicator(progress = { progress.floatValue }, modifier = Modifier.fillMaxWidth())
                    Spacer(Modifier.height(10.dp))
                    Text(progressText.value, color = Color(0xFF475569), fontSize = 12.5.sp)
                }
            },
            confirmButton = {
                if (finished.value) {
                    // Appears only after finish. The colour and content follow succeeded: green
                    // with doneLabel on success, grey with closeLabel otherwise. Tapping it clears
                    // the title, which closes the dialog.
                    Button(
                        onClick = { dialogTitle.value = null },
                        colors = ButtonDefaults.buttonColors(containerColor = if (succeeded.value) SuccessGreen else Color(0xFF64748B)),
                        content = if (succeeded.value) doneLabel else closeLabel
                    )
                }
            }
        )
    }
}
