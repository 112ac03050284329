/*
 * Collects a store subdomain, a username and a password in remembered state, then signs in through
 * the repository's login on a coroutine tied to this screen. A blank field stops the attempt with
 * a toast before any request. While the request runs, isLoading disables the button and swaps its
 * label for a spinner. Success calls onLoginSuccess. Failure puts the server's message, or a
 * fallback, under the fields.
 */
package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.repository.login
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.launch

/**
 * Sign-in to a store: its subdomain, the user and the password. Every field must be filled; the
 * server's own message is shown when it refuses.
 */
@Composable
fun LoginScreen(viewModel: PosViewModel, onLoginSuccess: () -> Unit) {
    // Used only for the toast when a field is empty.
    val context = LocalContext.current
    // The scope is cancelled when this screen leaves composition, and that cancels a login still
    // in flight.
    val scope = rememberCoroutineScope()
    // These values use remember, not rememberSaveable, so they are lost if the activity is
    // recreated, for example on rotation.
    var subdomain by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // True from the tap until login returns. It drives the button's enabled state and its spinner.
    var isLoading by remember { mutableStateOf(false) }
    // Null means no error is shown. Each new attempt clears it, so an old message never stays next
    // to a new request.
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // verticalScroll lets the form scroll when its content is taller than the screen.
    // Arrangement.Center only centers it when it fits.
    Column(
        modifier = Modifier.fillMaxSize().background(LightBg).verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.Center
    ) {
        Text("RENVAVIO POS", color = Color(0xFF0066FF), fontSize = 13.sp, fontWeight = FontWeight.Black)
        Text("Masuk ke Toko Anda", color = Color(0xFF0F172A), fontSize = 22.sp, fontWeight = FontWeight.Black)
        Text("Gunakan subdomain toko dan akun petugas.", color = Color(0xFF64748B), fontSize = 12.sp)
        Spacer(Modifier.height(20.dp))
        OutlinedTextField(
            value = subdomain, onValueChange = { subdomain = it },
            label = { Text("Subdomain Toko") }, singleLine = true, modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(
            value = username, onValueChange = { username = it },
            label = { Text("Username") }, singleLine = true, modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(10.dp))
        // The password is masked on screen and asks for a password keyboard. Its value is never
        // trimmed.
        OutlinedTextField(
            value = password, onValueChange = { password = it },
            label = { Text("Password") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
        )
        // The spacer sits inside let, so no gap is left when there is no error.
        errorMessage?.let {
            Spacer(Modifier.height(10.dp))
            Text(it, color = Color(0xFFDC2626), fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(20.dp))
        // isBlank treats a field of only spaces as empty. The return comes before isLoading is
        // set, so a rejected tap never shows the spinner.
        Button(
            onClick = {
                if (subdomain.isBlank() || username.isBlank() || password.isBlank()) {
                    Toast.makeText(context, "Subdomain, username dan password wajib diisi", Toast.LENGTH_SHORT).show()
                    return@Button
                }
                isLoading = true
                errorMessage = null
                scope.launch {
                    // Only the username is trimmed. The subdomain and the password go to the
                    // repository exactly as typed.
                    viewModel.repository.login(subdomain, username.trim(), password)
                        .onSuccess { onLoginSuccess() }
                        .onFailure { errorMessage = it.message ?: "Login gagal" }
                    // Reached after either outcome, so the button is enabled again after a
                    // failure. After success, onLoginSuccess has already run.
                    isLoading = false
                }
            },
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF))
        ) {
            // The spinner takes the label's place inside the same 48dp button, so the layout does
            // not jump.
            if (isLoading) CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp, modifier = Modifier.size(20.dp))
            else Text("Masuk", fontWeight = FontWeight.Bold)
        }
    }
}
