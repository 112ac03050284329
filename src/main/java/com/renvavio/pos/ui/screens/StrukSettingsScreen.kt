/*
 * Loads the receipt switch map and footer text once, then lists one switch per key in key order,
 * followed by a footer field. Edits change only local state until the save button is pressed.
 * Saving turns each switch into "1" or "0", adds the footer under "struk_footer_text", and
 * converts that map through Gson into a SimpanStrukSettingsRequest. It then sends the request and,
 * on success, asks the view model to refresh store settings.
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
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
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
import com.google.gson.Gson
import com.renvavio.pos.data.api.SimpanStrukSettingsRequest
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.CardBg
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.launch

/** Receipt print switches ("struk_*" keys) and the receipt footer. */
@Composable
fun StrukSettingsScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Stays empty if the load fails, so no switches are listed, but saving still sends the footer.
    val switches = remember { mutableStateOf<Map<String, Boolean>>(emptyMap()) }
    val footer = remember { mutableStateOf("") }
    // While true, the save button is disabled, which blocks a second submit until the first
    // finishes.
    val isSaving = remember { mutableStateOf(false) }

    // Keyed on Unit, so the settings are fetched once and do not overwrite edits on recomposition.
    LaunchedEffect(Unit) {
        viewModel.repository.getStrukSettings()
            .onSuccess {
                switches.value = it.switches
                // The footer is read from tokoInfo, not from the switch map.
                footer.value = it.tokoInfo.footerText
            }
            .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat pengaturan struk", Toast.LENGTH_SHORT).show() }
    }

    Scaffold(
        topBar = {
            PosTopAppBar(
                title = "Pengaturan Struk",
                subtitle = "Isi yang dicetak di struk",
                icon = Icons.Default.Receipt,
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout
            )
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = CardBg, shadowElevation = 2.dp) {
                Column(Modifier.padding(16.dp)) {
                    Text("Tampilkan di Struk", color = TextDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    // Sorting by key gives a stable alphabetical order whatever order the map
                    // arrived in.
                    switches.value.toSortedMap().forEach { (key, on) ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            // The label comes from the key: "struk_show_logo" loses its prefix,
                            // splits into "show" and "logo", and each word is capitalised to give
                            // "Show Logo".
                            Text(
                                key.removePrefix("struk_").split('_').joinToString(" ") { w -> w.replaceFirstChar { it.uppercase() } },
                                modifier = Modifier.weight(1f), color = Color(0xFF475569), fontSize = 12.sp
                            )
                            // Builds a new map instead of changing the old one, so assigning it to
                            // the state triggers recomposition.
                            Switch(checked = on, onCheckedChange = { switches.value = switches.value + (key to it) })
                        }
                    }
                }
            }
            OutlinedTextField(
                value = footer.value,
                onValueChange = { footer.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Teks Footer Struk") }
            )
            Button(
                enabled = !isSaving.value,
                onClick = {
                    isSaving.value = true
                    scope.launch {
                        // The switch keys are the request's own JSON names; switches the server did
                        // not send keep the request's defaults.
                        val fields = switches.value.mapValues { if (it.value) "1" else "0" } + ("struk_footer_text" to footer.value)
                        // The map is turned into a JSON tree and then bound to the request by
                        // field name. Gson skips keys that have no matching field, and each switch
                        // value arrives as a string, for example true becomes "1".
                        val gson = Gson()
                        val request = gson.fromJson(gson.toJsonTree(fields), SimpanStrukSettingsRequest::class.java)
                        viewModel.repository.simpanStrukSettings(request)
                            .onSuccess {
                                // On success, store settings are refreshed first. Then the string
                                // the repository returned is shown as the Toast text.
                                viewModel.refreshStoreSettings()
                                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
                            }
                            .onFailure { Toast.makeText(context, it.message ?: "Gagal menyimpan pengaturan struk", Toast.LENGTH_SHORT).show() }
                        // Runs after either outcome and enables the button again.
                        isSaving.value = false
                    }
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF))
            ) { Text("Simpan Pengaturan Struk", fontWeight = FontWeight.Bold) }
        }
    }
}
