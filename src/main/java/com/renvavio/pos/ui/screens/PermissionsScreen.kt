/*
 * Shows which groups of Android runtime permissions the app holds and lets the user request the
 * missing ones or open the phone's settings for the app. The group list is built once for the
 * running Android version. The set of missing permissions comes from `checkMissingPermissions` and
 * is kept in state. That set is recomputed after every permission request returns and when the
 * refresh icon is tapped. A group counts as granted only when none of its permissions is in that
 * set, and this drives the summary count, each card's colours and whether the card has a request
 * button.
 */
package com.renvavio.pos.ui.screens

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.checkMissingPermissions
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.DangerRed
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.SuccessGreen
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.theme.WarningOrange
import com.renvavio.pos.ui.viewmodel.PosViewModel

/** The groups of runtime permissions this Android version asks for, as checkMissingPermissions does. */
private fun permissionGroups(): List<PermissionItem> = buildList {
    // `BLUETOOTH_CONNECT` and `BLUETOOTH_SCAN` are runtime permissions only from API 31. On older
    // versions this group is left out entirely and is not counted in the total.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        add(PermissionItem(
            "Bluetooth (Printer Struk)", "Menyambung dan mencetak ke printer thermal bluetooth.", Icons.Filled.Bluetooth,
            listOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN), "bluetooth"
        ))
    }
    // Camera and phone are listed on every version.
    add(PermissionItem("Kamera", "Scan barcode produk dan IMEI dengan kamera HP.", Icons.Filled.CameraAlt, listOf(Manifest.permission.CAMERA), "camera"))
    add(PermissionItem("Telepon", "Menelepon pelanggan dan supplier langsung dari aplikasi.", Icons.Filled.Phone, listOf(Manifest.permission.CALL_PHONE), "phone"))
    // `POST_NOTIFICATIONS` exists from API 33, so below that the notification group is absent and
    // the summary counts one group fewer.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        add(PermissionItem(
            "Notifikasi", "Pengingat piutang jatuh tempo dan pesan dari toko.", Icons.Filled.Notifications,
            listOf(Manifest.permission.POST_NOTIFICATIONS), "notification"
        ))
    }
}

/**
 * `FLAG_ACTIVITY_NEW_TASK` lets the settings screen start from a context that is not an activity.
 * With `withPackage`, the data becomes "package:<this app>", which the app details action uses to
 * open this app's own page. Callers pass false for actions that open a general list instead.
 */
private fun openSettings(context: Context, action: String, withPackage: Boolean = true) {
    val intent = Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    if (withPackage) intent.data = Uri.fromParts("package", context.packageName, null)
    context.startActivity(intent)
}

/**
 * "Izin Sistem": each group of runtime permissions with its state, a request for all missing ones or
 * one group, and the phone's own settings for the app, its battery optimisation and notifications.
 */
@Composable
fun PermissionsScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    // Built once per composition of this screen. Each group's tag must be unique because the list
    // below uses it as the item key.
    val groups = remember { permissionGroups() }
    val missing = remember { mutableStateOf(checkMissingPermissions(context)) }
    // The callback ignores the result map and asks the system again, so the state also reflects
    // permissions the user refused, or granted through the system dialog in some other way.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        missing.value = checkMissingPermissions(context)
    }
    // A partly granted group is not counted. For example, on API 31 or later with
    // `BLUETOOTH_CONNECT` granted but `BLUETOOTH_SCAN` missing, the Bluetooth group counts as not
    // granted.
    val grantedCount = groups.count { g -> g.permissions.none { it in missing.value } }

    Scaffold(
        containerColor = LightBg,
        topBar = {
            PosTopAppBar(
                title = "Izin Sistem",
                subtitle = "Pengaturan / Perizinan Aplikasi",
                icon = Icons.Filled.Security,
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout
            ) {
                // Nothing else on this screen recomputes the missing set when the user returns
                // from a settings page, so this tap is how changes made there show up.
                IconButton(onClick = { missing.value = checkMissingPermissions(context) }, content = RefreshIcon)
            }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                Surface(shape = RoundedCornerShape(14.dp), color = Color.White, border = BorderStroke(1.dp, BorderColor)) {
                    Column(Modifier.fillMaxWidth().padding(14.dp)) {
                        // For example, with all four groups present and only the notification
                        // permission missing, this reads "3 dari 4 izin aktif".
                        Text("$grantedCount dari ${groups.size} izin aktif", color = TextDark, fontSize = 15.sp, fontWeight = FontWeight.Black)
                        Text("Izin yang belum aktif membuat fitur terkait tidak berjalan.", color = TextMuted, fontSize = 11.5.sp)
                        Spacer(Modifier.height(10.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The launch is skipped when nothing is missing. Otherwise every
                            // missing permission is requested in a single system dialog.
                            Button(
                                onClick = { if (missing.value.isNotEmpty()) launcher.launch(missing.value.toTypedArray()) },
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF)),
                                content = VerifiedUserButtonContent
                            )
                            // Opens this app's details page, where permissions the system no
                            // longer asks for can still be turned on by hand.
                            OutlinedButton(
                                onClick = { openSettings(context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS) },
                                shape = RoundedCornerShape(10.dp),
                                border = BorderStroke(1.dp, Color(0xFFCBD5E1)),
                                content = SettingsButtonContent
                            )
                        }
                    }
                }
            }
            // Keying by tag keeps each card tied to its group if the list changes between
            // compositions.
            items(groups, key = { it.tag }) { group ->
                val granted = group.permissions.none { it in missing.value }
                // A green border marks a fully granted group and a red border marks one with
                // anything missing.
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Color.White,
                    border = BorderStroke(1.dp, if (granted) Color(0xFFBBF7D0) else Color(0xFFFECACA))
                ) {
                    Column(Modifier.fillMaxWidth().padding(14.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(group.icon, null, Modifier.size(22.dp), tint = if (granted) SuccessGreen else Color(0xFFEF4444))
                            Spacer(Modifier.width(10.dp))
                            Column(Modifier.weight(1f)) {
                                Text(group.title, color = TextDark, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
                                Text(group.description, color = TextMuted, fontSize = 11.sp)
                            }
                            Text(
                                if (granted) "Diizinkan ✓" else "Belum Diizinkan",
                                color = if (granted) SuccessGreen else DangerRed,
                                fontSize = 11.sp, fontWeight = FontWeight.Bold
                            )
                        }
                        // The request button appears only on groups that still lack a permission.
                        if (!granted) {
                            Spacer(Modifier.height(8.dp))
                            // Only the missing members of this group are requested, so for
                            // Bluetooth with connect already granted, the dialog asks for scan
                            // alone.
                            Button(
                                onClick = { launcher.launch(group.permissions.filter { it in missing.value }.toTypedArray()) },
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEF4444)),
                                content = LockOpenButtonContent
                            )
                        }
                    }
                }
            }
            // This card's buttons only open system screens and do not change the missing set, so
            // the refresh icon is needed afterwards.
            item {
                Surface(shape = RoundedCornerShape(12.dp), color = Color.White, border = BorderStroke(1.dp, BorderColor)) {
                    Column(Modifier.fillMaxWidth().padding(14.dp)) {
                        Text("Berjalan di Latar Belakang", color = TextDark, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
                        Text(
                            "Agar pengingat dan sinkronisasi tetap jalan saat aplikasi ditutup, matikan optimasi baterai dan aktifkan notifikasi.",
                            color = TextMuted, fontSize = 11.sp
                        )
                        Spacer(Modifier.height(8.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The battery optimisation action opens a list of all apps, so no
                            // package data is attached.
                            Button(
                                onClick = { openSettings(context, Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, withPackage = false) },
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = WarningOrange),
                                content = PowerSettingsButtonContent
                            )
                            // This action names the app through `EXTRA_APP_PACKAGE` rather than a
                            // package URI, so it builds its own intent instead of calling
                            // `openSettings`.
                            OutlinedButton(
                                onClick = {
                                    context.startActivity(
                                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    )
                                },
                                shape = RoundedCornerShape(10.dp),
                                border = BorderStroke(1.dp, Color(0xFF0066FF)),
                                content = NotificationsButtonContent
                            )
                        }
                    }
                }
            }
        }
    }
}
