/*
 * Loads the signed-in user's profile once, copies the editable fields into local state, and sends
 * the edited values back when the user saves. The loaded profile itself is kept only for read-only
 * details: username and role in the top-bar subtitle, and the registration text. The form fields
 * are independent copies the user edits freely. Both the load and the save go through
 * viewModel.repository, and each reports failure with a short Toast.
 */
package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.UpdateProfileRequest
import com.renvavio.pos.data.api.UserProfileDto
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.launch

/** The signed-in user's own profile and password. */
@Composable
fun AccountProfileScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Until the load succeeds, the subtitle and registration text show whatever the empty
    // UserProfileDto holds.
    val profile = remember { mutableStateOf(UserProfileDto()) }
    val nama = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val noHp = remember { mutableStateOf("") }
    // The password fields are never filled from the server, so they start empty and are empty
    // again after each successful save.
    val password = remember { mutableStateOf("") }
    val konfirmasi = remember { mutableStateOf("") }

    // The Unit key runs the load once each time the screen enters composition, not on
    // recomposition. If it fails, the fields stay empty and only a Toast reports it, using the
    // error message or a fixed fallback.
    LaunchedEffect(Unit) {
        viewModel.repository.getUserProfile()
            .onSuccess {
                profile.value = it
                nama.value = it.nama
                email.value = it.email
                noHp.value = it.noHp
            }
            .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat profil", Toast.LENGTH_SHORT).show() }
    }

    Scaffold(
        topBar = {
            PosTopAppBar(
                title = "Profil Akun",
                subtitle = "${profile.value.username} (${profile.value.role})",
                icon = Icons.Default.Person,
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout
            )
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // take(10) keeps at most the first ten characters of createdAt. An empty createdAt
            // gives "" and ifBlank shows "-" instead.
            Text("Terdaftar: ${profile.value.createdAt.take(10).ifBlank { "-" }}", color = TextMuted, fontSize = 11.sp)
            OutlinedTextField(nama.value, { nama.value = it }, Modifier.fillMaxWidth(), label = { Text("Nama Lengkap") }, singleLine = true)
            OutlinedTextField(email.value, { email.value = it }, Modifier.fillMaxWidth(), label = { Text("Email") }, singleLine = true)
            OutlinedTextField(noHp.value, { noHp.value = it }, Modifier.fillMaxWidth(), label = { Text("No. HP") }, singleLine = true)
            OutlinedTextField(
                password.value, { password.value = it }, Modifier.fillMaxWidth(),
                label = { Text("Password Baru (opsional)") }, singleLine = true, visualTransformation = PasswordVisualTransformation()
            )
            OutlinedTextField(
                konfirmasi.value, { konfirmasi.value = it }, Modifier.fillMaxWidth(),
                label = { Text("Konfirmasi Password") }, singleLine = true, visualTransformation = PasswordVisualTransformation()
            )
            // Each tap starts a coroutine in the screen's scope, so a request still running is
            // cancelled if the screen leaves composition.
            Button(
                onClick = {
                    scope.launch {
                        // Name, email and phone are trimmed, but both passwords are sent exactly
                        // as typed, spaces included. The screen does not check that they match or
                        // are non-empty, so the request carries both as they are.
                        val request = UpdateProfileRequest(
                            nama = nama.value.trim(), email = email.value.trim(), noHp = noHp.value.trim(),
                            passwordBaru = password.value, passwordKonfirmasi = konfirmasi.value
                        )
                        // On success the result is shown directly as the Toast text. The passwords
                        // are cleared while the other fields keep their edited values. profile is
                        // not reloaded, so the subtitle and registration text keep what was first
                        // loaded.
                        viewModel.repository.updateProfile(request)
                            .onSuccess {
                                password.value = ""
                                konfirmasi.value = ""
                                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
                            }
                            .onFailure { Toast.makeText(context, it.message ?: "Gagal memperbarui profil", Toast.LENGTH_SHORT).show() }
                    }
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF))
            ) { Text("Simpan Profil", fontWeight = FontWeight.Bold) }
        }
    }
}
