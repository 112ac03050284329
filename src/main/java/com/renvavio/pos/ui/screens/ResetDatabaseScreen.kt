/*
 * Lets the user choose which data groups to delete on the server, showing how many records each
 * holds, and sends the chosen keys together with the account password. Counts load in a
 * LaunchedEffect keyed on refreshKey, so incrementing that counter after a successful reset
 * fetches them again. The selection is a set of target keys held in remembered state. The button
 * is enabled only while at least one key is chosen, the password is not blank and no reset is
 * running.
 */
package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.DangerRed
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.launch

/**
 * Each item carries a key, a group and a label (read below as t.key, it.group and t.label). The
 * key is both the lookup into counts and the value sent in the reset request. List order fixes the
 * display order and the order of keys in the request.
 */
private val resetTargets = listOf(
    ResetTargetItem("penjualan", "Transaksi", "Data Penjualan"),
    ResetTargetItem("draft", "Transaksi", "Draft Transaksi"),
    ResetTargetItem("produk", "Master Data", "Produk & Stok"),
    ResetTargetItem("pelanggan", "Master Data", "Pelanggan"),
    ResetTargetItem("supplier", "Master Data", "Supplier"),
    ResetTargetItem("stok_masuk", "Gudang", "Riwayat Stock Masuk"),
    ResetTargetItem("notifikasi", "Lainnya", "Notifikasi")
)

/** Wipes the chosen data modules on the server after the user's password. */
@Composable
fun ResetDatabaseScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Maps a target key to its record count. Keys missing from the map are displayed as 0.
    val counts = remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    // Holds the chosen target keys. Because it is a Set, adding a key that is already chosen
    // leaves it unchanged.
    val selected = remember { mutableStateOf<Set<String>>(emptySet()) }
    val password = remember { mutableStateOf("") }
    val isResetting = remember { mutableStateOf(false) }
    // Used only as the LaunchedEffect key. Each increment cancels and restarts the effect, which
    // fetches the counts again.
    val refreshKey = remember { mutableStateOf(0) }

    // On failure the counts keep their previous values and only a toast is shown, with a fixed
    // fallback text when the exception has no message.
    LaunchedEffect(refreshKey.value) {
        viewModel.repository.getResetDatabaseCounts()
            .onSuccess { counts.value = it.counts }
            .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat jumlah data", Toast.LENGTH_SHORT).show() }
    }

    Scaffold(
        topBar = {
            PosTopAppBar(
                title = "Reset Database",
                subtitle = "Hapus data toko secara permanen",
                icon = Icons.Default.Refresh,
                accentColor = DangerRed,
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout
            )
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // groupBy keeps groups in first-seen order and items in list order. The headings
            // therefore appear as TRANSAKSI, MASTER DATA, GUDANG, LAINNYA.
            resetTargets.groupBy { it.group }.forEach { (group, targets) ->
                Text(group.uppercase(), color = TextMuted, fontSize = 11.sp, fontWeight = FontWeight.Black)
                targets.forEach { t ->
                    val checked = t.key in selected.value
                    // Tapping the row flips the key based on the checked value captured in this
                    // composition. The checkbox instead sets the key from the boolean it is given.
                    Row(
                        Modifier.fillMaxWidth().clickable { selected.value = if (checked) selected.value - t.key else selected.value + t.key },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Checkbox(checked = checked, onCheckedChange = { selected.value = if (it) selected.value + t.key else selected.value - t.key })
                        Text(t.label, Modifier.weight(1f), color = TextDark, fontSize = 13.sp)
                        // Counts come from the last successful load. Until one arrives, every row
                        // reads "0 data".
                        Text("${counts.value[t.key] ?: 0} data", color = TextMuted, fontSize = 11.sp)
                    }
                }
            }
            OutlinedTextField(
                password.value, { password.value = it }, Modifier.fillMaxWidth(),
                label = { Text("Password Akun Anda") }, singleLine = true, visualTransformation = PasswordVisualTransformation()
            )
            // isResetting is set synchronously in onClick, so the button is disabled from the next
            // recomposition until the request finishes.
            Button(
                enabled = selected.value.isNotEmpty() && password.value.isNotBlank() && !isResetting.value,
                onClick = {
                    isResetting.value = true
                    scope.launch {
                        // Keys are taken from resetTargets filtered by the selection, not from the
                        // set itself, so the request follows table order whatever the click order.
                        // Selecting "supplier" and then "penjualan" sends ["penjualan",
                        // "supplier"].
                        viewModel.repository.doResetDatabase(password.value, resetTargets.map { it.key }.filter { it in selected.value })
                            .onSuccess {
                                Toast.makeText(context, "Reset berhasil: ${it.totalRowsDeleted} data dihapus", Toast.LENGTH_SHORT).show()
                                // Only on success are the selection and password cleared and
                                // refreshKey incremented to reload counts. On failure both are
                                // kept so the user can retry.
                                selected.value = emptySet()
                                password.value = ""
                                refreshKey.value++
                            }
                            .onFailure { Toast.makeText(context, it.message ?: "Gagal mereset database", Toast.LENGTH_SHORT).show() }
                        // Reached after either branch of the Result, which re-enables the button.
                        isResetting.value = false
                    }
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = DangerRed)
            ) { Text("Reset Data Terpilih", fontWeight = FontWeight.Bold) }
        }
    }
}
