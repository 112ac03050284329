/*
 * Stand-in for the camera barcode/IMEI scanner, which needs a camera this host lacks: the code is
 * typed instead of read from the camera, and handed on through the same onScanned path.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun ScannerStandInDialog(onScanned: (String) -> Unit, onClose: () -> Unit) {
    val code = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text("Scan Barcode / IMEI", fontWeight = FontWeight.Black) },
        text = { OutlinedTextField(value = code.value, onValueChange = { code.value = it }, label = { Text("Kode hasil scan") }, singleLine = true) },
        confirmButton = {
            Button(onClick = {
                if (code.value.isNotBlank()) onScanned(code.value.trim())
                onClose()
            }) { Text("Gunakan") }
        },
        dismissButton = { TextButton(onClick = onClose) { Text("Batal") } }
    )
}
