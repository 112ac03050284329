/*
 * Runs a test print from a coroutine and reports the returned Result by toast, showing either a
 * success message or the failure's message.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.renvavio.pos.hardware.BluetoothPrinterManager

internal class TestPrintAction(
    private val printerManager: BluetoothPrinterManager,
    private val context: Context,
    private val isTesting: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        val result = printerManager.printTest()
        if (result.isSuccess) {
            Toast.makeText(context, "✓ Test Print Berhasil!", Toast.LENGTH_LONG).show()
        }
        result.exceptionOrNull()?.let { err ->
            Toast.makeText(context, "✗ ${err.message}", Toast.LENGTH_LONG).show()
        }
        // The flag is cleared only after printTest returns, so it stays set for the whole
        // suspended call.
        isTesting.value = false
    }
}
