/*
 * Draws one row of a lazy list of Bluetooth printers. invoke reads the device at the index, asks
 * printerManager for its name, and marks the row selected when its address equals selectedMac. A
 * tap runs a remembered SelectPrinterAction that gets both shared states, and DeviceRowContent
 * draws the row body.
 */
package com.renvavio.pos.ui.screens

import android.bluetooth.BluetoothDevice
import android.content.Context

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.renvavio.pos.hardware.BluetoothPrinterManager
import com.renvavio.pos.ui.theme.CardBg
import com.renvavio.pos.ui.viewmodel.PosViewModel

class BluetoothPrinterItemContent(
    private val items: List<Any?>,
    private val printerManager: BluetoothPrinterManager,
    private val viewModel: PosViewModel,
    private val context: Context,
    private val selectedMac: MutableState<String?>,
    private val selectedPaperSize: MutableState<String>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Every entry in items must be a BluetoothDevice; any other value, null included, makes
        // this cast throw.
        val device = items[index] as BluetoothDevice
        val deviceName = printerManager.getDeviceName(device)
        // A null selectedMac leaves every row unhighlighted.
        val isSelected = device.address == selectedMac.value

        // The action is rebuilt only when one of these four keys changes; both states are fields
        // of this instance, so they never change between calls.
        val onClick = remember(device, viewModel, deviceName, context) {
            SelectPrinterAction(device, viewModel, deviceName, context, selectedMac, selectedPaperSize)
        }

        // The selected printer gets a light green background and a green outline
        Surface(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable(onClick = onClick),
            color = if (isSelected) Color(0xFFF0FDF4) else CardBg,
            shadowElevation = 1.5.dp,
            border = if (isSelected) BorderStroke(1.5.dp, Color(0xFF10B981)) else null
        ) {
            DeviceRowContent(isSelected, deviceName, device)()
        }
    }
}
