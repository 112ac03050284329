/*
 * Lists staff accounts and drives three dialogs: the activity log, the add/edit form and the
 * delete confirmation. All state lives in remembered MutableState holders created in
 * StaffListScreen and passed by reference to helpers that return click handlers; those handlers
 * fill the holders and raise the matching show flag. The list loads in a LaunchedEffect keyed on
 * refreshKey, and a successful save or delete increments that key to fetch it again. The form's
 * two tabs share one set of holders, so switching tabs keeps typed values.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import com.renvavio.pos.data.api.HapusStaffRequest
import com.renvavio.pos.data.api.SimpanStaffRequest
import com.renvavio.pos.data.api.StaffLogItemDto
import com.renvavio.pos.data.api.StaffMemberDto
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.DangerRed
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Permission keys of the staff form: category → group → (key, label). */
internal val staffPermissionCatalog: List<Pair<String, List<Pair<String, List<Pair<String, String>>>>>> = listOf(
    "Transaksi" to listOf(
        "Kasir" to listOf("pos_akses" to "Akses Kasir POS", "nota_batal" to "Batalkan Nota"),
        "Penjualan" to listOf("penjualan_lihat" to "Lihat Data Penjualan")
    ),
    "Gudang" to listOf("Stok" to listOf("stok_masuk" to "Stock Masuk", "stok_atur" to "Atur Stok")),
    "Laporan" to listOf("Keuangan" to listOf("laporan_laba" to "Laba Rugi", "laporan_keuangan" to "Laporan Keuangan"))
)

/**
 * The order of this list sets the order of the role chips in the form. "Kasir" is also the default
 * role for a new account.
 */
private val staffRoles = listOf("Owner", "Admin", "Gudang", "Kasir")

/**
 * Only "Owner", "Admin" and "Gudang" get their own colors. "Kasir" and any unrecognized role
 * string fall to the else color.
 */
private fun roleColor(role: String) = when (role) {
    "Owner" -> Color(0xFF0066FF)
    "Admin" -> Color(0xFF10B981)
    "Gudang" -> Color(0xFFD97706)
    else -> Color(0xFF64748B)
}

/**
 * Returns a lambda instead of drawing directly, so the initials are drawn only when the caller
 * invokes it inside a composition.
 */
internal fun initialsContent(initials: String): @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        Text(initials, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Black)
    }
}

/**
 * Returns the role label as a lambda, with white text padded inside whatever container the caller
 * draws around it.
 */
internal fun roleContent(staff: StaffMemberDto): @Composable () -> Unit = {
    Text(
        staff.role,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        color = Color.White,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Returns a click handler. Before the request it clears the old logs and raises the loading and
 * show flags, so the dialog opens at once with a spinner instead of the previous member's entries.
 * On failure the list stays empty and the dialog ends on its empty message.
 */
internal fun showStaffLogs(
    staff: StaffMemberDto,
    scope: CoroutineScope,
    logUserName: MutableState<String>,
    showLogDialog: MutableState<Boolean>,
    isLoadingLogs: MutableState<Boolean>,
    viewModel: PosViewModel,
    logItems: MutableState<List<StaffLogItemDto>>,
    context: Context
): () -> Unit = {
    logUserName.value = staff.nama
    logItems.value = emptyList()
    isLoadingLogs.value = true
    showLogDialog.value = true
    scope.launch {
        viewModel.repository.getStaffLogs(staff.id)
            .onSuccess { logItems.value = it.logs }
            .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat log", Toast.LENGTH_SHORT).show() }
        // Cleared after either outcome, so the dialog switches from the spinner to the entries or
        // to the empty message.
        isLoadingLogs.value = false
    }
}

/**
 * Returns a handler that copies the member into the form holders and opens the dialog in edit
 * mode, since editTargetId becomes non-null. The permission flags map to booleans by value:
 * {"pos_akses": 1.0, "nota_batal": "0", "stok_atur": true} becomes true, false, true, and any
 * other value becomes false.
 */
internal fun editStaff(
    staff: StaffMemberDto,
    editTargetId: MutableState<Int?>,
    formNama: MutableState<String>,
    formEmail: MutableState<String>,
    formRole: MutableState<String>,
    formHp: MutableState<String>,
    formPassword: MutableState<String>,
    formTab: MutableState<Int>,
    selectedPerms: MutableState<Map<String, Boolean>>,
    showFormDialog: MutableState<Boolean>
): () -> Unit = {
    editTargetId.value = staff.id
    formNama.value = staff.nama
    formEmail.value = staff.email
    formRole.value = staff.role
    formHp.value = staff.noHp
    // Left blank keeps the current password.
    formPassword.value = ""
    formTab.value = 0
    // Gson reads the server's 1/true flags as Double or Boolean.
    selectedPerms.value = staff.permissions.mapValues { it.value == true || it.value == 1.0 || it.value == "1" }
    showFormDialog.value = true
}

/**
 * Only records the target and opens the confirmation. The delete request is sent from that
 * dialog's confirm button.
 */
internal fun deleteStaff(
    staff: StaffMemberDto,
    deleteTargetId: MutableState<Int?>,
    deleteTargetName: MutableState<String>,
    showDeleteDialog: MutableState<Boolean>
): () -> Unit = {
    deleteTargetId.value = staff.id
    deleteTargetName.value = staff.nama
    showDeleteDialog.value = true
}

@Composable
fun StaffListScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val staffList = remember { mutableStateOf<List<StaffMemberDto>>(emptyList()) }
    // Filled from each successful list response and passed to every StaffListItem.
    val currentUserId = remember { mutableStateOf(0) }
    val isLoading = remember { mutableStateOf(false) }
    // Serves only as the key of the load effect. Incrementing it refetches the list.
    val refreshKey = remember { mutableStateOf(0) }

    // Log dialog state, filled by the handler from showStaffLogs.
    val logUserName = remember { mutableStateOf("") }
    val showLogDialog = remember { mutableStateOf(false) }
    val isLoadingLogs = remember { mutableStateOf(false) }
    val logItems = remember { mutableStateOf<List<StaffLogItemDto>>(emptyList()) }

    // Null means the form is adding a new account. A non-null id means editing that account, and
    // the id becomes the request's userId.
    val editTargetId = remember { mutableStateOf<Int?>(null) }
    val formNama = remember { mutableStateOf("") }
    val formEmail = remember { mutableStateOf("") }
    val formRole = remember { mutableStateOf("Kasir") }
    val formHp = remember { mutableStateOf("") }
    val formPassword = remember { mutableStateOf("") }
    val formTab = remember { mutableStateOf(0) }
    // Maps a permission key to its flag. It is empty for a new account, and the whole map is sent
    // as is on save.
    val selectedPerms = remember { mutableStateOf<Map<String, Boolean>>(emptyMap()) }
    val showFormDialog = remember { mutableStateOf(false) }
    // While true, the save button is disabled and dismissing the dialog by back press or an
    // outside tap is ignored.
    val isSaving = remember { mutableStateOf(false) }

    // Delete dialog state, set by the handler from deleteStaff.
    val deleteTargetId = remember { mutableStateOf<Int?>(null) }
    val deleteTargetName = remember { mutableStateOf("") }
    val showDeleteDialog = remember { mutableStateOf(false) }

    // Reruns whenever refreshKey changes. On failure the previous list stays on screen and only a
    // toast is shown.
    LaunchedEffect(refreshKey.value) {
        isLoading.value = true
        viewModel.repository.getStaffList()
            .onSuccess {
                currentUserId.value = it.currentUserId
                staffList.value = it.staffList
            }
            .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat karyawan", Toast.LENGTH_SHORT).show() }
        isLoading.value = false
    }

    // The add action in the top bar resets every form holder to its default and sets editTargetId
    // to null, so values from an earlier edit do not carry into a new account.
    Scaffold(
        topBar = {
            PosTopAppBar(
                title = "Karyawan",
                subtitle = "${staffList.value.size} akun terdaftar",
                icon = Icons.Default.Badge,
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout,
                actions = {
                    IconButton(onClick = {
                        editTargetId.value = null
                        formNama.value = ""
                        formEmail.value = ""
                        formRole.value = "Kasir"
                        formHp.value = ""
                        formPassword.value = ""
                        formTab.value = 0
                        selectedPerms.value = emptyMap()
                        showFormDialog.value = true
                    }) {
                        Icon(Icons.Default.PersonAdd, contentDescription = "Tambah Karyawan", tint = Color(0xFF0066FF))
                    }
                }
            )
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding).background(LightBg)) {
            // Read once per recomposition, so the count, the key lambdas and the index lookups all
            // use the same list.
            val list = staffList.value
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                items(
                    count = list.size,
                    key = StaffListItemKey({ (it as StaffMemberDto).id }, list),
                    contentType = StaffListItemContentType(StaffListItemDefault, list)
                ) { index ->
                    val staff = list[index]
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = Color.White,
                        border = BorderStroke(1.dp, BorderColor),
                        shadowElevation = 1.dp
                    ) {
                        // Initials are the first letters of up to two space-separated words,
                        // uppercased, so "kasir toko satu" gives "KT". A blank name gives "?".
                        StaffListItem(
                            staff, roleColor(staff.role),
                            staff.nama.trim().split(" ").take(2).joinToString("") { it.take(1) }.uppercase().ifBlank { "?" },
                            currentUserId, logUserName, showLogDialog, isLoadingLogs, logItems,
                            editTargetId, formNama, formEmail, formRole, formHp, formPassword, formTab, selectedPerms, showFormDialog,
                            deleteTargetId, deleteTargetName, showDeleteDialog, scope, viewModel, context
                        )
                    }
                }
            }
            // The spinner is drawn centered over the list while loading. The old list stays
            // visible underneath.
            if (isLoading.value) CircularProgressIndicator(Modifier.align(Alignment.Center), color = Color(0xFF0066FF))
        }
    }

    if (showLogDialog.value) {
        AlertDialog(
            onDismissRequest = { showLogDialog.value = false },
            title = { Text("Log Aktivitas: ${logUserName.value}", fontWeight = FontWeight.Black, fontSize = 15.sp) },
            text = {
                when {
                    // Loading is checked first, so the spinner wins over the empty message while a
                    // request is in flight.
                    isLoadingLogs.value -> CircularProgressIndicator(color = Color(0xFF0066FF))
                    logItems.value.isEmpty() -> Text("Belum ada aktivitas.", color = TextMuted, fontSize = 12.sp)
                    else -> LazyColumn(Modifier.heightIn(max = 360.dp)) {
                        // The composable returned by StaffLogItemContent is invoked immediately
                        // for each log entry.
                        items(logItems.value.size) { index -> StaffLogItemContent(logItems.value[index])() }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showLogDialog.value = false }) { Text("Tutup") } }
        )
    }

    // Derived from editTargetId on each composition, and it switches the title and the password
    // label.
    if (showFormDialog.value) {
        val isEdit = editTargetId.value != null
        AlertDialog(
            onDismissRequest = { if (!isSaving.value) showFormDialog.value = false },
            title = { Text(if (isEdit) "Edit Karyawan" else "Tambah Karyawan", fontWeight = FontWeight.Black, fontSize = 15.sp) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tab 0 shows the account fields and tab 1 the permission catalog. Values
                    // entered in the hidden tab stay in state and are still sent on save.
                    TabRow(selectedTabIndex = formTab.value, containerColor = Color.White) {
                        Tab(selected = formTab.value == 0, onClick = { formTab.value = 0 }, text = { Text("Data Akun", fontSize = 12.sp) })
                        Tab(selected = formTab.value == 1, onClick = { formTab.value = 1 }, text = { Text("Hak Akses", fontSize = 12.sp) })
                    }
                    if (formTab.value == 0) {
                        OutlinedTextField(formNama.value, { formNama.value = it }, label = { Text("Nama Lengkap") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(formEmail.value, { formEmail.value = it }, label = { Text("Email Login") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(formHp.value, { formHp.value = it }, label = { Text("No. HP") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(
                            formPassword.value, { formPassword.value = it },
                            label = { Text(if (isEdit) "Password Baru (kosongkan jika tetap)" else "Password") },
                            singleLine = true, modifier = Modifier.fillMaxWidth()
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            staffRoles.forEach { role ->
                                FilterChip(
                                    selected = formRole.value == role,
                                    onClick = { formRole.value = role },
                                    label = { Text(role, fontSize = 10.5.sp) }
                                )
                            }
                        }
                    } else {
                        // One item per catalog category. The key is the category name taken from
                        // Pair.first, so category names must be distinct.
                        LazyColumn(Modifier.heightIn(max = 360.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            items(
                                count = staffPermissionCatalog.size,
                                key = StaffListSectionKey({ (it as Pair<*, *>).first!! }, staffPermissionCatalog),
                                contentType = StaffListSectionContentType(StaffListSectionDefault, staffPermissionCatalog)
                            ) { index -> with(StaffPermissionItemContent(staffPermissionCatalog, selectedPerms)) { invoke(index) } }
                        }
                    }
                }
            },
            confirmButton = {
                Button(
                    enabled = !isSaving.value,
                    onClick = {
                        isSaving.value = true
                        scope.launch {
                            // The request is built at send time from the current holders. Name,
                            // email and phone are trimmed, while password and role are sent as
                            // they are, and userId is 0 in add mode.
                            val request = SimpanStaffRequest(
                                userId = editTargetId.value ?: 0,
                                nama = formNama.value.trim(),
                                email = formEmail.value.trim(),
                                role = formRole.value,
                                noHp = formHp.value.trim(),
                                password = formPassword.value,
                                permissions = selectedPerms.value
                            )
                            viewModel.repository.simpanStaff(request)
                                .onSuccess {
                                    // On success the returned message is shown, the dialog closes
                                    // and refreshKey triggers a reload. On failure the dialog
                                    // stays open with all inputs intact.
                                    Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
                                    showFormDialog.value = false
                                    refreshKey.value++
                                }
                                .onFailure { Toast.makeText(context, it.message ?: "Gagal menyimpan karyawan", Toast.LENGTH_SHORT).show() }
                            // Reset after either outcome, which re-enables Simpan and outside
                            // dismissal.
                            isSaving.value = false
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF))
                ) { Text("Simpan", fontWeight = FontWeight.Bold) }
            },
            dismissButton = { TextButton(onClick = { showFormDialog.value = false }) { Text("Batal", color = TextMuted) } }
        )
    }

    // The confirm handler returns early when no delete target is set. Otherwise it closes the
    // dialog before sending, so there is no in-flight indicator for deletion.
    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            title = { Text("Hapus Karyawan?", fontWeight = FontWeight.Black) },
            text = { Text("Akun ${deleteTargetName.value} akan dihapus dan tidak bisa login lagi.", fontSize = 13.sp) },
            confirmButton = {
                Button(
                    onClick = {
                        val id = deleteTargetId.value ?: return@Button
                        showDeleteDialog.value = false
                        scope.launch {
                            // Success shows the server's message and reloads the list. Failure
                            // shows the exception message or a fixed fallback.
                            viewModel.repository.hapusStaff(HapusStaffRequest(userId = id))
                                .onSuccess {
                                    Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
                                    refreshKey.value++
                                }
                                .onFailure { Toast.makeText(context, it.message ?: "Gagal menghapus karyawan", Toast.LENGTH_SHORT).show() }
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = DangerRed)
                ) { Text("Ya, Hapus", fontWeight = FontWeight.Bold) }
            },
            dismissButton = { TextButton(onClick = { showDeleteDialog.value = false }) { Text("Batal", color = TextMuted) } }
        )
    }
}
