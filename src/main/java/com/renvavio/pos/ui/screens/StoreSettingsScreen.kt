/*
 * Lets the user edit the store name, address and receipt footer text, and saves them to the local
 * login session and the server. On entry, the name and address come from the token manager, and
 * blank values get demo defaults. A one-time server fetch then overwrites any field whose key it
 * returns. Saving first rewrites the session through the token manager, then posts the three
 * fields through PosRepository. On success it asks the view model to reload its store settings.
 * The isLoading flag ties the save coroutine to the button: it disables the button and swaps its
 * content until the save ends.
 */
package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.repository.PosRepository
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.CardBg
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.launch

/**
 * The drawer, profile and logout callbacks are only forwarded to the top bar; profile and logout
 * default to no-ops.
 */
@Composable
fun StoreSettingsScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered, so one repository is built per time the screen enters composition rather than
    // one on every recomposition.
    val repository = remember { PosRepository(context) }

    // A stored name of "" or only spaces fails ifBlank and shows "TOKO DEMO" instead; any other
    // stored text is shown as is.
    var storeName by remember { mutableStateOf(viewModel.tokenManager.getStoreName().ifBlank { "TOKO DEMO" }) }
    var storeAddress by remember { mutableStateOf(viewModel.tokenManager.getStoreAddress().ifBlank { "Jl. Utama No. 88, Indonesia" }) }
    // The footer has no local copy. It starts from this default and changes only when the server
    // returns "struk_footer_text", the key receipts read.
    var footerNote by remember { mutableStateOf("Terima Kasih Atas Kunjungan Anda!\nBarang yang sudah dibeli tidak dapat ditukar.") }
    // True only while a save coroutine runs; it drives both the button's enabled state and its
    // content.
    var isLoading by remember { mutableStateOf(false) }

    // The Unit key means the fetch starts once each time the screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) {
        scope.launch {
            val result = repository.getStoreSettings()
            if (result.isSuccess) {
                // A success holding null is treated as an empty map, so every field keeps its
                // current value.
                val settings = result.getOrNull() ?: emptyMap()
                // The key check plus the elvis fallback means a missing key or a null value leaves
                // the field untouched. A returned value replaces whatever the user may have typed
                // before the fetch finished.
                if (settings.containsKey("toko_nama")) storeName = settings["toko_nama"] ?: storeName
                if (settings.containsKey("toko_alamat")) storeAddress = settings["toko_alamat"] ?: storeAddress
                if (settings.containsKey("struk_footer_text")) footerNote = settings["struk_footer_text"] ?: footerNote
            }
        }
    }

    // The Scaffold's inner padding is applied first in the column's modifier chain, so content
    // sits below the top bar.
    Scaffold(
        topBar = {
            PosTopAppBar(
                title = "Pengaturan Toko",
                subtitle = "Profil Usaha & Footer Struk",
                icon = Icons.Default.Storefront,
                iconTint = Color(0xFF0066FF),
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(LightBg)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            // First card: the store profile fields that are also kept in the local session.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                color = CardBg,
                shadowElevation = 2.dp
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Informasi Profil Toko", color = TextDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(12.dp))
                    
                    // The name is forced to one line; the address field below is not, so it can
                    // wrap or take newlines.
                    OutlinedTextField(
                        value = storeName,
                        onValueChange = { storeName = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Nama Toko / Brand") },
                        singleLine = true
                    )
                    Spacer(Modifier.height(10.dp))
                    OutlinedTextField(
                        value = storeAddress,
                        onValueChange = { storeAddress = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Alamat Toko") }
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            // Second card: the receipt footer, which exists only on the server and in this
            // screen's state.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                color = CardBg,
                shadowElevation = 2.dp
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Pengaturan Struk Kasir", color = TextDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(12.dp))
                    
                    // Not single-line, so the newline in the default footer is kept and shown as
                    // two lines.
                    OutlinedTextField(
                        value = footerNote,
                        onValueChange = { footerNote = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Teks Footer Struk") }
                    )
                }
            }

            Spacer(Modifier.height(20.dp))

            // isLoading is set before the coroutine starts, so the button is disabled in the same
            // frame as the tap.
            Button(
                onClick = {
                    isLoading = true
                    scope.launch {
                        // Inisialisasi persistensi data secara lokal ke sesi login
                        viewModel.tokenManager.saveLoginSession(
                            url = viewModel.tokenManager.getBaseUrl() ?: "https://pos-server.example/",
                            subdomain = viewModel.tokenManager.getSubdomain() ?: "",
                            token = viewModel.tokenManager.getToken() ?: "",
                            userName = viewModel.tokenManager.getUserName(),
                            userRole = viewModel.tokenManager.getUserRole(),
                            storeName = storeName,
                            storeAddress = storeAddress
                        )

                        // Kirim pembaruan pengaturan toko ke server
                        val payload = mapOf(
                            "toko_nama" to storeName,
                            "toko_alamat" to storeAddress,
                            "struk_footer_text" to footerNote
                        )
                        // The name and address are written to the local session before this call,
                        // so they survive a server failure. The footer is only ever sent to the
                        // server, so a failure says it was not kept. The session save also
                        // rewrites the URL, subdomain, token, user name and role with their current
                        // values. It uses a default URL when none is stored.
                        val result = repository.saveStoreSettings(payload)
                        // Only a successful save reloads the view model's settings and shows the
                        // server confirmation.
                        if (result.isSuccess) {
                            // Receipts print from the view model's settings, so they take the new footer.
                            viewModel.refreshStoreSettings()
                            Toast.makeText(context, "Pengaturan toko berhasil disimpan ke server!", Toast.LENGTH_SHORT).show()
                        }
                        // A Result is either success or failure, so exactly one of the two toasts
                        // appears per save.
                        if (result.exceptionOrNull() != null) {
                            Toast.makeText(context, "Nama & alamat tersimpan di perangkat (offline); footer struk gagal disimpan ke server", Toast.LENGTH_SHORT).show()
                        }
                        // Runs after either outcome, re-enabling the button and restoring its icon
                        // and label.
                        isLoading = false
                    }
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                // One save at a time: the button waits for the running one.
                enabled = !isLoading,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0284C7), disabledContainerColor = Color(0xFF7DD3FC))
            ) {
                // The button content changes while saving. The spinner replaces the icon and
                // label.
                if (isLoading) {
                    // Sized at 18 dp and drawn in white to fit inside the 48 dp button on the
                    // disabled background.
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = Color.White,
                        strokeWidth = 2.dp
                    )
                } else {
                    // The content description is null because the label text beside the icon
                    // already names the action.
                    Icon(Icons.Default.Save, null)
                    Spacer(Modifier.width(8.dp))
                    Text("Simpan Pengaturan Toko", fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
