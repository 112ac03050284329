/*
 * Edits the store's tax and service charge through viewModel.repository. On entry and on the
 * refresh action, load() fetches the configuration and copies it into four remembered fields. The
 * form edits only those fields, and the save button sends them back as a SimpanTaxConfigRequest.
 * Both calls run in the composition's coroutine scope and toggle isLoading, which disables saving
 * while a request is in flight. The percentage and the service charge are held as text and
 * converted only on load and save.
 */
package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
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
import com.renvavio.pos.data.api.SimpanTaxConfigRequest
import com.renvavio.pos.data.api.TaxConfigDto
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.launch

/**
 * Pajak & Biaya: the sales tax (on/off, percentage, inclusive or exclusive) and a fixed service
 * charge.
 */
@Composable
fun PajakBiayaScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isLoading = remember { mutableStateOf(false) }
    // Mirrors the server's "Aktif" and "Nonaktif" status strings.
    val pajakAktif = remember { mutableStateOf(false) }
    val pajakPersen = remember { mutableStateOf("") }
    // Stays "Exclusive" until a loaded config replaces it. The value is sent back exactly as held.
    val pajakTipe = remember { mutableStateOf("Exclusive") }
    // Held as digits-only text; an empty field means no service charge.
    val biayaLayanan = remember { mutableStateOf("") }

    // Held as a lambda so the first-entry effect and the refresh button share one loader.
    val load: () -> Unit = {
        scope.launch {
            isLoading.value = true
            viewModel.repository.getTaxConfig()
                .onSuccess { cfg: TaxConfigDto ->
                    pajakAktif.value = cfg.pajakStatus == "Aktif"
                    // Whole percentages drop the decimal part: 11.0 shows as "11", while 11.5
                    // stays "11.5".
                    pajakPersen.value = if (cfg.pajakPersen % 1.0 == 0.0) cfg.pajakPersen.toLong().toString() else cfg.pajakPersen.toString()
                    pajakTipe.value = cfg.pajakTipe
                    // A zero or negative charge shows an empty field rather than "0".
                    biayaLayanan.value = if (cfg.biayaLayanan > 0) cfg.biayaLayanan.toString() else ""
                }
                .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat pengaturan pajak", Toast.LENGTH_SHORT).show() }
            // Reached after either branch, so the loading flag is cleared on failure too.
            isLoading.value = false
        }
    }
    // The Unit key runs the load once each time the screen enters composition.
    LaunchedEffect(Unit) { load() }

    Scaffold(
        topBar = {
            PosTopAppBar(
                title = "Pajak & Biaya",
                subtitle = "Keuangan / Pajak & Biaya",
                icon = Icons.Filled.Receipt,
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout,
                actions = { IconButton(onClick = load, content = ComposableSingletonsPajakBiayaScreen.refreshIcon) }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).background(LightBg).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = Color.White,
                border = BorderStroke(1.dp, BorderColor)
            ) {
                Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Pajak Penjualan (PPN)", color = TextDark, fontSize = 14.sp, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
                        Switch(checked = pajakAktif.value, onCheckedChange = { pajakAktif.value = it })
                    }
                    OutlinedTextField(
                        value = pajakPersen.value,
                        onValueChange = { v -> pajakPersen.value = v.filter { it.isDigit() || it == '.' || it == ',' } },
                        label = ComposableSingletonsPajakBiayaScreen.taxPercentLabel,
                        trailingIcon = ComposableSingletonsPajakBiayaScreen.percentSuffix,
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The two chip labels are also the exact pajakTipe values sent on save.
                        listOf("Exclusive", "Inclusive").forEach { tipe ->
                            FilterChip(selected = pajakTipe.value == tipe, onClick = { pajakTipe.value = tipe }, label = { Text(tipe, fontSize = 11.sp) })
                        }
                    }
                    OutlinedTextField(
                        value = biayaLayanan.value,
                        onValueChange = { v -> biayaLayanan.value = v.filter { it.isDigit() } },
                        label = ComposableSingletonsPajakBiayaScreen.serviceChargeLabel,
                        leadingIcon = ComposableSingletonsPajakBiayaScreen.rupiahPrefix,
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
            Button(
                onClick = {
                    val persen = pajakPersen.value.replace(',', '.').toDoubleOrNull() ?: 0.0
                    scope.launch {
                        isLoading.value = true
                        viewModel.repository.simpanTaxConfig(
                            SimpanTaxConfigRequest(
                                pajakStatus = if (pajakAktif.value) "Aktif" else "Nonaktif",
                                pajakPersen = persen,
                                pajakTipe = pajakTipe.value,
                                biayaLayanan = biayaLayanan.value.toLongOrNull() ?: 0L
                            )
                        )
                            .onSuccess { Toast.makeText(context, "Pengaturan pajak berhasil disimpan!", Toast.LENGTH_SHORT).show() }
                            .onFailure { Toast.makeText(context, it.message ?: "Gagal menyimpan pengaturan pajak", Toast.LENGTH_SHORT).show() }
                        // Cleared after either result, which re-enables the save button.
                        isLoading.value = false
                    }
                },
                enabled = !isLoading.value,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF)),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Simpan Pengaturan") }
        }
    }
}
