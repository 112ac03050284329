/*
 * Stand-in for the camera barcode scanner, which a Robolectric host can't run: the cashier types
 * (or a keyboard-wedge scanner enters) the code instead of pointing the camera at it. The code goes
 * back the way the scanner's result would: onScanned, which the NavHost puts into the previous
 * screen's saved state as "scanned_barcode".
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.LightBg

/**
 * Lets the user type a barcode and hands the trimmed code to onScanned. Going back is left to
 * onNavigateBack.
 */
@Composable
fun BarcodeScannerScreen(onScanned: (String) -> Unit, onNavigateBack: () -> Unit) {
    // The typed text lives only here and is never cleared, so it stays in the field after a
    // submission.
    val code = remember { mutableStateOf("") }
    // Submitting trims the text and calls onScanned only if something is left. For example, "  123
    // " sends "123", while "" or spaces alone send nothing and the screen stays open. The Done key
    // and the button share this one lambda, so both behave the same.
    val submit = { code.value.trim().takeIf { it.isNotEmpty() }?.let(onScanned) }
    // Passing only onNavigateBack, with no onOpenDrawer and no viewModel, makes the top bar show
    // the back arrow and leave out the profile avatar.
    Scaffold(
        topBar = {
            PosTopAppBar(
                title = "Scan Barcode",
                subtitle = "Ketik kode barcode",
                icon = Icons.Filled.QrCodeScanner,
                onNavigateBack = onNavigateBack
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).background(LightBg).padding(16.dp)) {
            // ImeAction.Done makes the keyboard's action key read Done, and onDone submits through
            // the same lambda as the button, so pressing Enter on a hardware keyboard also
            // submits.
            OutlinedTextField(
                value = code.value,
                onValueChange = { code.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Kode Barcode") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { submit() })
            )
            Spacer(Modifier.height(12.dp))
            // The button does not check the text itself. An empty field just makes the tap do
            // nothing through submit.
            Button(
                onClick = { submit() },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF))
            ) { Text("Gunakan Kode", fontSize = 14.sp, fontWeight = FontWeight.Bold) }
        }
    }
}
