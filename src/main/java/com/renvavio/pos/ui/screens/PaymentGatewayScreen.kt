/*
 * Loads the payment gateway configuration once through the view model's repository and holds it in
 * one state value that every control replaces with an edited copy. The provider chips, switches,
 * text fields and bank account chips each write back a `copy` with one or two fields changed,
 * which recomposes the screen with the new value. Saving builds a request from the current value
 * and sends it through the repository, and both loading and saving report their outcome in a
 * toast.
 */
package com.renvavio.pos.ui.screens

import android.widget.Toast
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
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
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
import com.renvavio.pos.data.api.PaymentGatewayConfigDto
import com.renvavio.pos.data.api.SimpanPaymentGatewayRequest
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.launch
import java.text.NumberFormat
import java.util.Locale

/** QRIS provider, its credentials and the account QRIS payments land in. */
@Composable
fun PaymentGatewayScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Indonesian grouping uses a period, so a total of 1500000 shows as "1.500.000" in the top bar
    // subtitle.
    val fmt = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    // Starts with a default DTO, so the fields show default values until loading finishes. A
    // successful load replaces the whole value, including any edit made before it arrives.
    val config = remember { mutableStateOf(PaymentGatewayConfigDto()) }

    // The `Unit` key runs this once when the screen enters composition, not on every
    // recomposition. On failure the defaults stay in place and can still be edited and saved.
    LaunchedEffect(Unit) {
        viewModel.repository.getPaymentGatewayConfig()
            .onSuccess { config.value = it }
            .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat payment gateway", Toast.LENGTH_SHORT).show() }
    }

    // `toLong()` drops the fraction before formatting, so an amount of 12500.75 shows as "Rp
    // 12.500".
    Scaffold(
        topBar = {
            PosTopAppBar(
                title = "Payment Gateway",
                subtitle = "QRIS: ${config.value.totalQrisCount} trx · Rp ${fmt.format(config.value.totalQrisAmount.toLong())}",
                icon = Icons.Default.QrCode2,
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout
            )
        }
    ) { padding ->
        val c = config.value
        // The scaffold padding is applied before the scroll and the 16dp padding after it, so only
        // the inner padding scrolls with the content.
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text("Provider", color = TextDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Only these three strings can be chosen here. If the loaded provider matches none
                // of them, no chip shows as selected until one is tapped.
                listOf("static", "midtrans", "xendit").forEach { p ->
                    FilterChip(selected = c.provider == p, onClick = { config.value = c.copy(provider = p) }, label = { Text(p.uppercase()) })
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Aktif", Modifier.weight(1f), fontSize = 12.sp)
                Switch(checked = c.isActive, onCheckedChange = { config.value = c.copy(isActive = it) })
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Mode Sandbox", Modifier.weight(1f), fontSize = 12.sp)
                Switch(checked = c.isSandbox, onCheckedChange = { config.value = c.copy(isSandbox = it) })
            }
            // Each keystroke stores a copy with one field changed, and the recomposition that
            // follows gives `c` the new value, so the next edit builds on it.
            OutlinedTextField(c.merchantName, { config.value = c.copy(merchantName = it) }, Modifier.fillMaxWidth(), label = { Text("Nama Merchant") }, singleLine = true)
            OutlinedTextField(c.nmid, { config.value = c.copy(nmid = it) }, Modifier.fillMaxWidth(), label = { Text("NMID") }, singleLine = true)
            OutlinedTextField(c.merchantId, { config.value = c.copy(merchantId = it) }, Modifier.fillMaxWidth(), label = { Text("Merchant ID") }, singleLine = true)
            OutlinedTextField(c.apiKey, { config.value = c.copy(apiKey = it) }, Modifier.fillMaxWidth(), label = { Text("Server Key / API Key") }, singleLine = true)
            OutlinedTextField(c.clientKey, { config.value = c.copy(clientKey = it) }, Modifier.fillMaxWidth(), label = { Text("Client Key") }, singleLine = true)
            // `ifBlank` shows "-" while no target account has been picked or the loaded name is
            // blank.
            Text("Rekening Tujuan: ${c.targetAccountName.ifBlank { "-" }}", color = TextDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // Tapping an account sets both its id and its bank name. The name only feeds the
            // heading above and is not part of the saved request. With no bank accounts, no chips
            // are drawn.
            c.bankAccounts.forEach { acc ->
                FilterChip(
                    selected = c.targetAccountId == acc.id,
                    onClick = { config.value = c.copy(targetAccountId = acc.id, targetAccountName = acc.namaBank) },
                    label = { Text("${acc.namaBank} (${acc.tipeAkun})") }
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Catat otomatis ke arus kas", Modifier.weight(1f), fontSize = 12.sp)
                Switch(checked = c.autoCashflow, onCheckedChange = { config.value = c.copy(autoCashflow = it) })
            }
            Button(
                onClick = {
                    scope.launch {
                        // The arguments are positional, so their order must match the request's
                        // constructor. `staticQrImage` has no field on this screen and is sent
                        // back as loaded.
                        val request = SimpanPaymentGatewayRequest(
                            c.provider, c.isActive, c.isSandbox, c.merchantId, c.apiKey, c.clientKey,
                            c.nmid, c.merchantName, c.staticQrImage, c.targetAccountId, c.autoCashflow
                        )
                        // On success the returned string is shown as the toast message. The
                        // coroutine runs in the composition's scope and is cancelled if the screen
                        // leaves composition first.
                        viewModel.repository.simpanPaymentGatewayConfig(request)
                            .onSuccess { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
                            .onFailure { Toast.makeText(context, it.message ?: "Gagal menyimpan payment gateway", Toast.LENGTH_SHORT).show() }
                    }
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF))
            ) { Text("Simpan Konfigurasi", fontWeight = FontWeight.Bold) }
        }
    }
}
