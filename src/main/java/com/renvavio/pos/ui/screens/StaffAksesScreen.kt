/*
 * Loads the role-access matrix once from the repository and lists each category in a bordered
 * white card drawn by StaffAksesCategoryContent. Categories start empty, so only the caption shows
 * until the load succeeds. On failure the list stays empty and a toast shows the exception message
 * or a fixed fallback. Nothing on this screen edits the matrix.
 */
package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.StaffAksesCategoryDto
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel

/** Read-only matrix of which role may use which feature. */
@Composable
fun StaffAksesScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val categories = remember { mutableStateOf<List<StaffAksesCategoryDto>>(emptyList()) }

    // Keyed on Unit, so the request runs once each time the screen enters composition. There is no
    // retry short of leaving and reopening the screen.
    LaunchedEffect(Unit) {
        viewModel.repository.getStaffAksesMatrix()
            .onSuccess { categories.value = it.categories }
            .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat otorisasi akses", Toast.LENGTH_SHORT).show() }
    }

    Scaffold(
        topBar = {
            PosTopAppBar(
                title = "Otorisasi Akses",
                subtitle = "Owner · Admin · Gudang · Kasir",
                icon = Icons.Default.Shield,
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The caption is always the first item, so it shows even when no categories arrived.
            item {
                Text("Hak akses bawaan setiap role (hanya baca).", color = TextMuted, fontSize = 11.sp, fontWeight = FontWeight.Medium)
            }
            // Items are keyed by kategori, so category names must be distinct within one response,
            // because LazyColumn rejects duplicate keys.
            items(categories.value, key = { it.kategori }) { cat ->
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = Color.White,
                    border = BorderStroke(1.dp, BorderColor)
                ) { StaffAksesCategoryContent(cat) }
            }
        }
    }
}
