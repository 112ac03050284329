/*
 * Builds the printer settings screen from the view model's printer manager and token manager. It
 * shows the saved printer as an active card, the paper-width choices and the paired-device rows,
 * or a banner when the phone cannot list devices. The saved MAC, paper width, device list and
 * blocked reason are read once into remembered state. After that, only the top-bar refresh
 * re-reads the list and the reason. Device rows, the active card and the paper options all share
 * the same selectedMac and selectedPaperSize state, so a change made in one of them shows in the
 * others.
 */
package com.renvavio.pos.ui.screens

import android.bluetooth.BluetoothDevice
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import com.renvavio.pos.hardware.BluetoothPrinterManager
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.DangerBg
import com.renvavio.pos.ui.theme.DangerRed
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.launch

/**
 * "Printer": the phone's paired Bluetooth printers, the one chosen for receipts with its paper
 * width (both saved in TokenManager, which printing reads), and a test print to it.
 */
@Composable
fun BluetoothSettingsScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val printerManager = viewModel.printerManager
    // A null value means no printer is chosen, so the active card is hidden. The saved value is
    // read only on first composition and is not re-read while the screen stays composed.
    val selectedMac = remember { mutableStateOf(viewModel.tokenManager.printerMac) }
    // Falls back to "58mm" when no width is saved, so one of the two radio buttons is always
    // selected.
    val selectedPaperSize = remember { mutableStateOf(viewModel.tokenManager.paperSize ?: "58mm") }
    // The device list is fetched even when Bluetooth is blocked, and it is replaced only by
    // refresh.
    val pairedDevices = remember { mutableStateOf(printerManager.getPairedDevices()) }
    val blockedReason = remember { mutableStateOf(bluetoothBlockedReason(printerManager)) }
    // While this is true, the Test Print button is disabled and shows a spinner. It is handed to
    // TestPrintAction.
    val isTesting = remember { mutableStateOf(false) }
    // Both assignments write to state, so one tap recomposes both the banner and the list from
    // fresh reads.
    val refresh = {
        blockedReason.value = bluetoothBlockedReason(printerManager)
        pairedDevices.value = printerManager.getPairedDevices()
    }
    // The list is widened to List<Any?> for the key and content-type helpers. The key lambda below
    // casts each entry back to BluetoothDevice.
    val devices: List<Any?> = pairedDevices.value
    // This is rebuilt on every recomposition from the current list. It gets the same selection
    // state that the active card and the paper options read.
    val rowContent = BluetoothPrinterItemContent(devices, printerManager, viewModel, context, selectedMac, selectedPaperSize)

    Scaffold(
        containerColor = LightBg,
        topBar = {
            PosTopAppBar(
                title = "Printer Bluetooth",
                subtitle = "Pengaturan / Printer",
                icon = Icons.Filled.Print,
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout
            ) {
                IconButton(onClick = refresh, content = ComposableSingletons.refreshIcon)
            }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The card appears only while the saved MAC matches a device in the current list. If
            // the printer is unpaired, or the list comes back empty, the card is hidden but the
            // saved MAC is left as it is.
            val active = pairedDevices.value.find { it.address == selectedMac.value }
            if (active != null) {
                item {
                    Surface(shape = RoundedCornerShape(12.dp), color = Color(0xFFF0FDF4), border = BorderStroke(1.dp, Color(0xFF10B981))) {
                        Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(printerManager.getDeviceName(active), color = TextDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                Text("${active.address} · Kertas ${selectedPaperSize.value}", color = TextMuted, fontSize = 11.5.sp)
                            }
                            Surface(shape = RoundedCornerShape(50.dp), color = Color(0xFF10B981), content = ComposableSingletons.activeBadge)
                        }
                    }
                }
            }
            item {
                Text("Ukuran Kertas", color = TextDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // Each option gets the current paired list, so choosing a width can re-save the
                // selected printer with that width.
                PaperSizeOption("58mm", ComposableSingletons.paperSize58mmLabel, selectedPaperSize, selectedMac, pairedDevices.value, printerManager, viewModel)
                PaperSizeOption("80mm", ComposableSingletons.paperSize80mmLabel, selectedPaperSize, selectedMac, pairedDevices.value, printerManager, viewModel)
            }
            item {
                Text("Printer Terpasang (Paired)", color = TextDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            // A blocked reason takes precedence over the empty-list hint. The device rows below
            // are still emitted from whatever list was last fetched.
            val reason = blockedReason.value
            if (reason != null) {
                item {
                    Surface(shape = RoundedCornerShape(12.dp), color = DangerBg, border = BorderStroke(1.dp, DangerRed)) {
                        Text(reason, Modifier.padding(14.dp), color = DangerRed, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                    }
                }
            } else if (devices.isEmpty()) {
                item {
                    Surface(shape = RoundedCornerShape(12.dp), color = Color.White, border = BorderStroke(1.dp, BorderColor), content = ComposableSingletons.noPairedPrintersHint)
                }
            }
            // Keys are the device addresses, so a row keeps its identity when refresh reorders the
            // list. LazyColumn requires keys to be unique.
            items(
                count = devices.size,
                key = BluetoothPrinterItemKey({ (it as BluetoothDevice).address }, devices),
                contentType = BluetoothPrinterItemContentType({ "printer" }, devices)
            ) { index -> rowContent(this, index) }
            item {
                Spacer(Modifier.height(6.dp))
                // isTesting is set before the launch so the button disables on the next frame. The
                // coroutine runs in rememberCoroutineScope, so it is cancelled when this screen
                // leaves composition.
                Button(
                    onClick = {
                        isTesting.value = true
                        scope.launch { TestPrintAction(printerManager, context, isTesting)() }
                    },
                    enabled = !isTesting.value,
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF))
                ) {
                    if (isTesting.value) {
                        CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                        Spacer(Modifier.width(8.dp))
                    }
                    Text("Test Print", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/** The message shown in place of the list while the phone can't list its paired printers. */
private fun bluetoothBlockedReason(printerManager: BluetoothPrinterManager): String? = when {
    // The checks run in order and only the first failure is reported. For example, a phone lacking
    // permission with Bluetooth also off shows the permission message.
    !printerManager.isBluetoothSupported() -> "HP ini tidak mendukung Bluetooth."
    !printerManager.hasBluetoothPermission() -> "Izin Bluetooth belum aktif. Izinkan akses perangkat sekitar."
    !printerManager.isBluetoothEnabled() -> "Bluetooth HP sedang mati. Nyalakan Bluetooth lalu tekan tombol refresh di kanan atas."
    else -> null
}

/**
 * One paper width; choosing it while a printer is selected saves the printer again with this
 * width, since printing reads both from the same saved config.
 */
@Composable
private fun PaperSizeOption(
    size: String,
    label: @Composable () -> Unit,
    selectedPaperSize: MutableState<String>,
    selectedMac: MutableState<String?>,
    pairedDevices: List<BluetoothDevice>,
    printerManager: BluetoothPrinterManager,
    viewModel: PosViewModel
) {
    // The width is always updated in screen state, but it is saved only when the selected MAC is
    // found in the list passed in. With no printer chosen, the width is lost when the screen is
    // next composed, because it re-reads the saved value.
    val choose: () -> Unit = {
        selectedPaperSize.value = size
        pairedDevices.find { it.address == selectedMac.value }?.let {
            viewModel.tokenManager.savePrinterConfig(it.address, printerManager.getDeviceName(it), size)
        }
    }
    // The row and the radio button share one handler, so a tap anywhere on the row selects the
    // width.
    Row(Modifier.fillMaxWidth().clickable(onClick = choose), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected = selectedPaperSize.value == size, onClick = choose)
        Spacer(Modifier.width(4.dp))
        label()
    }
}
