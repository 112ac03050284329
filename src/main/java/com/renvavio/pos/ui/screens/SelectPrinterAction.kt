/*
 * Click handler that makes one Bluetooth device the active printer. It writes the device address
 * into the shared selectedMac state, persists the address, name and current paper size through the
 * view model's token manager, then shows a short toast.
 */
package com.renvavio.pos.ui.screens

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.renvavio.pos.ui.viewmodel.PosViewModel

internal class SelectPrinterAction(
    private val device: BluetoothDevice,
    private val viewModel: PosViewModel,
    private val devName: String,
    private val context: Context,
    private val selectedMac: MutableState<String?>,
    private val selectedPaperSize: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val alamatMac = device.address
        // Because the state is set before saving, the row is marked selected even if the save call
        // throws.
        selectedMac.value = alamatMac
        viewModel.tokenManager.savePrinterConfig(
            alamatMac,
            devName,
            selectedPaperSize.value
        )
        Toast.makeText(context, "Printer $devName dipilih", Toast.LENGTH_SHORT).show()
    }
}
