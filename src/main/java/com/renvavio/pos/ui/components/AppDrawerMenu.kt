/*
 * Defines the drawer's tile menu and the roles that may see each tile, decides whether the store's
 * subscription has ended, and draws the drawer. AppDrawer reads the session from the view model's
 * TokenManager. When isSubscriptionExpired is true, it shows only the renewal banner, the WhatsApp
 * contact buttons and a logout button. Otherwise it filters appMenu by role and lays the tiles out
 * in rows of three. Expanding a tile with submenus lists that tile's screens under its row. Logout
 * always goes through a confirmation modal before onLogout runs.
 */
package com.renvavio.pos.ui.components

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Store
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.local.TokenManager
import com.renvavio.pos.ui.theme.DarkNavy
import com.renvavio.pos.ui.theme.SurfaceDark
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Role names are compared ignoring case in AppDrawer, so "kasir" matches "Kasir".
 */
private val allRoles = listOf("Owner", "Admin", "Kasir", "Gudang")
/**
 * Finance, reports and settings are limited to these two roles.
 */
private val managers = listOf("Owner", "Admin")

/**
 * The submenu entry counts as selected only when the route equals the destination's route exactly.
 */
private fun sub(destination: DrawerDestination) =
    SubMenuItem(destination.title, destination) { route -> route == destination.route }

/** The drawer's menu: one tile per area, the roles that see it, and its screens. */
internal val appMenu = listOf(
    GridMenuItem("dashboard", "Dashboard", DrawerDestination.Dashboard, Icons.Filled.Dashboard, Color(0xFF0066FF), allRoles),
    GridMenuItem("inbox", "Kotak Masuk", DrawerDestination.KotakMasuk, Icons.Filled.Notifications, Color(0xFFF59E0B), allRoles),
    GridMenuItem("pos", "Kasir POS", DrawerDestination.Kasir, Icons.Filled.Computer, Color(0xFF10B981), listOf("Owner", "Admin", "Kasir")),
    GridMenuItem(
        "sales", "Penjualan", DrawerDestination.Penjualan, Icons.AutoMirrored.Filled.ReceiptLong, Color(0xFF6366F1), listOf("Owner", "Admin", "Kasir"),
        submenus = listOf(DrawerDestination.Penjualan, DrawerDestination.LaporanPenjualanHarian, DrawerDestination.LaporanOnline, DrawerDestination.TrackingResi).map(::sub)
    ),
    GridMenuItem(
        "stock", "Stok", DrawerDestination.StockMasuk, Icons.Filled.Download, Color(0xFF0EA5E9), listOf("Owner", "Admin", "Gudang"),
        submenus = listOf(DrawerDestination.StockMasuk, DrawerDestination.AturStok, DrawerDestination.OrderPo, DrawerDestination.StokGudang, DrawerDestination.LacakImei).map(::sub)
    ),
    GridMenuItem(
        "master", "Master Data", DrawerDestination.ProdukJasa, Icons.Filled.LocalOffer, Color(0xFFEC4899), listOf("Owner", "Admin", "Gudang"),
        submenus = listOf(DrawerDestination.ProdukJasa, DrawerDestination.Pelanggan, DrawerDestination.Supplier).map(::sub)
    ),
    GridMenuItem(
        "finance", "Keuangan", DrawerDestination.Keuangan, Icons.Filled.AccountBalance, Color(0xFF14B8A6), managers,
        submenus = listOf(
            DrawerDestination.KasRekening, DrawerDestination.MetodeBayar, DrawerDestination.PajakBiaya,
            DrawerDestination.HutangPiutang, DrawerDestination.Pengeluaran, DrawerDestination.Keuangan
        ).map(::sub)
    ),
    GridMenuItem(
        "reports", "Laporan", DrawerDestination.LaporanPenjualanLengkap, Icons.Filled.Receipt, Color(0xFF8B5CF6), managers,
        submenus = listOf(
            DrawerDestination.LaporanPenjualanLengkap, DrawerDestination.LaporanLabaRugi, DrawerDestination.LaporanStokValuasi,
            DrawerDestination.LaporanStokImei, DrawerDestination.LaporanBarangLaris, DrawerDestination.LaporanKategoriLaris,
            DrawerDestination.LaporanExport
        ).map(::sub)
    ),
    GridMenuItem(
        "settings", "Pengaturan", DrawerDestination.InfoToko, Icons.Filled.Store, Color(0xFF94A3B8), managers,
        submenus = listOf(
            DrawerDestination.InfoToko, DrawerDestination.Karyawan, DrawerDestination.StaffAkses, DrawerDestination.FormulaHpp,
            DrawerDestination.StrukLogo, DrawerDestination.BluetoothPrinter, DrawerDestination.PaymentGateway,
            DrawerDestination.PerizinanSistem, DrawerDestination.SinkronisasiData, DrawerDestination.ResetDatabase
        ).map(::sub)
    ),
    GridMenuItem("profile", "Profil Akun", DrawerDestination.ProfilAkun, Icons.Filled.Person, Color(0xFF2DD4BF), allRoles),
)

/**
 * The store's subscription has ended when its status is not "active" or its expiry has passed.
 */
internal fun isSubscriptionExpired(tokenManager: TokenManager, now: Date = Date()): Boolean {
    // Any status other than "active" counts as expired, whatever the expiry date says.
    if (!tokenManager.storeStatus.equals("active", ignoreCase = true)) return true
    // A blank expiry means no end date, so an active store counts as not expired.
    val expiry = tokenManager.expiredAt.ifBlank { return false }
    // Tries the full date-time pattern first and then the date-only pattern. A date-only value is
    // read as the start of that day, so the store counts as expired from midnight of that day.
    val date = listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd").firstNotNullOfOrNull { pattern ->
        runCatching { SimpleDateFormat(pattern, Locale.US).parse(expiry) }.getOrNull()
    } ?: return false
    // An expiry that neither pattern can parse has already returned false above, so only a
    // readable past date gives true.
    return date.before(now)
}

/**
 * Opens a wa.me link with the encoded message and no phone number, so the user picks the chat.
 */
private fun openCsWhatsApp(context: Context, message: String) {
    // startActivity throws ActivityNotFoundException when nothing on the device can open the link;
    // that case shows a toast instead of crashing.
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/?text=" + Uri.encode(message))))
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, "WhatsApp tidak tersedia di perangkat ini", Toast.LENGTH_SHORT).show()
    }
}

/**
 * The navigation drawer: store header with the avatar and the SYNC chip, then either the menu the
 * user's role may open or, when the subscription has ended, the expired banner and the lock panel.
 */
@Composable
fun AppDrawer(
    viewModel: PosViewModel,
    currentRoute: String?,
    onNavigate: (DrawerDestination) -> Unit,
    onNavigateToProfile: () -> Unit,
    onLogout: () -> Unit
) {
    // Used for the toasts and for starting the WhatsApp intent.
    val context = LocalContext.current
    val session = viewModel.tokenManager
    // A blank store name falls back to "RENVAVIO POS" in the header and in the WhatsApp messages.
    val storeName = session.storeName.ifBlank { "RENVAVIO POS" }
    // Holds the id of the one tile whose submenu is open, or null when none is open.
    var expandedId by remember { mutableStateOf<String?>(null) }
    // Set by the logout button on the locked panel; it shows the confirmation modal below the
    // sheet.
    var confirmLogout by remember { mutableStateOf(false) }

    ModalDrawerSheet(drawerContainerColor = DarkNavy) {
        Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(storeName, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Black)
                    // A blank role is shown as "Owner", the same default the menu filter uses
                    // below.
                    Text("${session.userName.ifBlank { "User" }} · ${session.userRole.ifBlank { "Owner" }}", color = Color(0xFF94A3B8), fontSize = 11.sp)
                }
                ProfileDropdownAvatar(viewModel = viewModel, onNavigateToProfile = onNavigateToProfile, onLogout = onLogout)
            }
            Spacer(Modifier.height(10.dp))
            Surface(
                modifier = Modifier.clickable {
                    // Each tap starts a sync; the view model's message is shown as a short toast.
                    viewModel.syncPendingOfflineTransactions { _, message -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
                },
                shape = RoundedCornerShape(50.dp),
                color = SurfaceDark
            ) { ComposableSingletons.AppDrawerKt.syncRowLambda() }
            Spacer(Modifier.height(14.dp))

            // Checked again on each recomposition, using the current time.
            if (isSubscriptionExpired(session)) {
                // The subdomain becomes empty text when it is null, so the message never contains
                // "null".
                val renewMessage = "Halo CS, saya ingin memperpanjang langganan toko $storeName (${session.getSubdomain().orEmpty()})."
                Surface(
                    modifier = Modifier.fillMaxWidth().clickable { openCsWhatsApp(context, renewMessage) },
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFF450A0A),
                    border = BorderStroke(1.dp, Color(0xFF7F1D1D))
                ) { ComposableSingletons.AppDrawerKt.expiredBannerLambda() }
                Spacer(Modifier.height(20.dp))
                Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    ComposableSingletons.AppDrawerKt.lockIconLambda()
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "Menu dikunci sampai langganan toko diperpanjang.",
                        color = Color(0xFFCBD5E1), fontSize = 12.sp, textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(14.dp))
                    Button(
                        onClick = { openCsWhatsApp(context, renewMessage) },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFDC2626)),
                        content = ComposableSingletons.AppDrawerKt.renewButtonLambda
                    )
                    // Sends a general help message rather than a renewal request.
                    OutlinedButton(
                        onClick = { openCsWhatsApp(context, "Halo CS, saya butuh bantuan untuk toko $storeName (${session.getSubdomain().orEmpty()}).") },
                        modifier = Modifier.fillMaxWidth(),
                        border = BorderStroke(1.dp, Color(0xFF166534)),
                        content = ComposableSingletons.AppDrawerKt.contactCsLambda
                    )
                    // Only opens the confirmation; the logout itself happens in the modal.
                    TextButton(onClick = { confirmLogout = true }, content = ComposableSingletons.AppDrawerKt.logoutButtonLambda)
                }
            } else {
                // A blank role gets the full Owner menu.
                val role = session.userRole.ifBlank { "Owner" }
                // A tile is shown when any of its allowed roles matches the user's role, ignoring
                // case.
                val items = appMenu.filter { item -> item.allowedRoles.any { it.equals(role, ignoreCase = true) } }
                // Each chunk becomes one row of up to three tiles. Eight tiles give rows of 3, 3
                // and 2.
                items.chunked(3).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(bottom = 8.dp)) {
                        row.forEach { item ->
                            val selected = currentRoute == item.destination.route || item.submenus.any { it.isSelectedRoute(currentRoute.orEmpty()) }
                            // A tile with no submenus navigates at once. A tile with submenus
                            // toggles open, and opening one closes any other because only one id
                            // is kept.
                            MenuTile(item, selected, Modifier.weight(1f)) {
                                if (item.submenus.isEmpty()) onNavigate(item.destination)
                                else expandedId = if (expandedId == item.id) null else item.id
                            }
                        }
                        // Pads a short last row with empty weighted spacers so its tiles stay the
                        // same width. A row of 2 gets one spacer.
                        repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                    // The open submenu is drawn under the row that holds the expanded tile, so
                    // rows without it show nothing.
                    row.firstOrNull { it.id == expandedId }?.submenus?.forEach { subItem ->
                        val selected = subItem.isSelectedRoute(currentRoute.orEmpty())
                        Text(
                            subItem.title,
                            color = if (selected) Color(0xFF38BDF8) else Color(0xFFE2E8F0),
                            fontSize = 13.sp,
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                            modifier = Modifier.fillMaxWidth().clickable { onNavigate(subItem.destination) }.padding(horizontal = 12.dp, vertical = 9.dp)
                        )
                    }
                }
            }
        }
    }

    // Drawn after the sheet so the modal appears on top of the drawer.
    if (confirmLogout) {
        SweetConfirmModal(
            AlertType.WARNING,
            "Keluar dari Akun?",
            "Sesi akun ${session.userName.ifBlank { "User" }} akan diakhiri dan Anda kembali ke halaman login.",
            "Ya, Keluar",
            "Batal",
            Color(0xFFEF4444),
            {
                // The flag is cleared before onLogout so the modal does not stay open.
                confirmLogout = false
                onLogout()
            },
            { confirmLogout = false }
        )
    }
}

@Composable
private fun MenuTile(item: GridMenuItem, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Surface(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = if (selected) Color(0xFF1E3A8A) else SurfaceDark
    ) {
        Column(modifier = Modifier.padding(vertical = 12.dp, horizontal = 4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Box(contentAlignment = Alignment.Center) {
                Icon(item.icon, contentDescription = null, tint = item.iconColor, modifier = Modifier.size(24.dp))
            }
            Spacer(Modifier.height(6.dp))
            // Titles are kept to one line so all tiles in a row stay the same height.
            Text(item.title, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, maxLines = 1)
        }
    }
}
