/*
 * Lets the user view and change the HPP method stored on the server, choosing from FIFO, LIFO and
 * a weighted average. The screen keeps two values: current, the method last loaded from the
 * repository, and selected, the option the user has picked; the apply button is enabled only while
 * they differ. Loading runs in a LaunchedEffect keyed on refreshKey, so both the refresh action
 * and a successful save bump that key to reload. Saving goes through a confirmation dialog before
 * it calls the repository.
 */
package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.launch
import com.renvavio.pos.ui.screens.ComposableSingletonsFormulaHppScreen as Ui

/**
 * Each pair is a method code, which is sent to and compared with the server, plus its description;
 * the list order is the display order.
 */
private val hppMethods = listOf(
    "FIFO" to "First In First Out: stok terlama dijual lebih dulu",
    "LIFO" to "Last In First Out: stok terbaru dijual lebih dulu",
    "AVERAGE" to "Rata-rata Tertimbang: HPP rata-rata semua stok"
)

@Composable
fun FormulaHppScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Stays empty until the first load succeeds; meanwhile the subtitle shows "-" and the apply
    // button is enabled for the default FIFO.
    val current = remember { mutableStateOf("") }
    val selected = remember { mutableStateOf("FIFO") }
    val showConfirm = remember { mutableStateOf(false) }
    // Only its changes matter: each increment restarts the load effect below.
    val refreshKey = remember { mutableStateOf(0) }

    LaunchedEffect(refreshKey.value) {
        // A successful load overwrites selected as well, which drops any choice that has not been
        // applied.
        viewModel.repository.getHppSetting()
            .onSuccess { current.value = it.metodeHpp; selected.value = it.metodeHpp }
            .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat sistem HPP", Toast.LENGTH_SHORT).show() }
    }

    Scaffold(
        topBar = {
            PosTopAppBar(
                title = "Formula HPP",
                subtitle = "Sistem aktif: ${current.value.ifBlank { "-" }}",
                icon = Icons.Default.Calculate,
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout,
                actions = { IconButton(onClick = { refreshKey.value++ }, content = Ui.refreshIcon) }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            items(hppMethods.size) { index ->
                val (method, desc) = hppMethods[index]
                val isSelected = selected.value == method
                // The whole card and its radio button both set selected, so a tap anywhere on the
                // row picks the method; isSelected drives the border width and color.
                Surface(
                    modifier = Modifier.fillMaxWidth().clickable { selected.value = method },
                    shape = RoundedCornerShape(12.dp),
                    color = Color.White,
                    border = BorderStroke(if (isSelected) 2.dp else 1.dp, if (isSelected) Color(0xFF0066FF) else BorderColor)
                ) {
                    androidx.compose.foundation.layout.Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = isSelected, onClick = { selected.value = method })
                        Column {
                            Text(method, color = TextDark, fontSize = 14.sp, fontWeight = FontWeight.Black)
                            Text(desc, color = TextMuted, fontSize = 11.sp)
                        }
                    }
                }
            }
            item {
                // Only opens the confirmation; nothing is saved until the dialog's confirm button
                // is pressed.
                Button(
                    onClick = { showConfirm.value = true },
                    enabled = selected.value != current.value,
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF)),
                    content = Ui.applyButtonContent
                )
            }
            item(content = Ui.infoCardItem)
        }
    }

    // Drawn outside the Scaffold, over the whole screen, for as long as showConfirm is true.
    if (showConfirm.value) {
        AlertDialog(
            onDismissRequest = { showConfirm.value = false },
            title = { Text("Terapkan ${selected.value}?", fontWeight = FontWeight.Black) },
            text = { Text("Sistem HPP akan berubah untuk transaksi baru.", fontSize = 13.sp) },
            confirmButton = {
                Button(onClick = {
                    showConfirm.value = false
                    scope.launch {
                        // showConfirm was cleared before the launch, so the dialog closes without
                        // waiting for the save; the call sends selected as it is when the
                        // coroutine runs.
                        viewModel.repository.simpanHppSetting(selected.value)
                            .onSuccess {
                                // The success value is a message string and is shown as it is.
                                // Bumping refreshKey then reloads current, so the subtitle and the
                                // button state match what the server now holds.
                                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
                                refreshKey.value++
                            }
                            .onFailure { Toast.makeText(context, it.message ?: "Gagal menyimpan sistem HPP", Toast.LENGTH_SHORT).show() }
                    }
                }) { Text("Ya, Terapkan", fontWeight = FontWeight.Bold) }
            },
            dismissButton = { TextButton(onClick = { showConfirm.value = false }, content = Ui.cancelButtonText) }
        )
    }
}
