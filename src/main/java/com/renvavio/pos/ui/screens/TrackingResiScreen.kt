/*
 * Loads the PO history once, turns it into tracking cards and lets the user search them and open a
 * courier timeline. The load fills poList with shipped POs that have a resi, followed by POs
 * already validated as finished. Every recomposition filters that list by the search text into
 * shown. Unfinished cards get an update button built by TrackingUpdateLauncher and a history
 * button; the history button writes fullTimelinePoTarget, which opens the timeline dialog, and the
 * launcher is handed the same holder. Access is checked once against the drawer menu, and a denied
 * role sees only a notice with a way back.
 */
package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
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
import com.renvavio.pos.data.api.PendingPoDto
import com.renvavio.pos.ui.components.DrawerDestination
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.components.appMenu
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import com.renvavio.pos.ui.screens.ComposableSingletons.TrackingResiScreen as Lambdas

/**
 * "Lacak Resi": the POs on their way with courier, resi and the courier's timeline; the POs the
 * warehouse has received are listed as finished.
 */
@Composable
fun TrackingResiScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateBack: () -> Unit = {},
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so one formatter instance goes to every update launcher; it uses the device's
    // default locale.
    val timeFormat = remember { SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()) }
    // Filled by the load below, which clears it first so a repeated success does not double the
    // rows.
    val poList = remember { mutableStateListOf<TrackingPoItem>() }
    val searchQuery = remember { mutableStateOf("") }
    val fullTimelinePoTarget = remember { mutableStateOf<TrackingPoItem?>(null) }
    // Remembered without keys, so the role is read once per entry into composition; a role change
    // while the screen is shown is not picked up.
    val canAccessTrackingResi = remember { canAccessTrackingResi(viewModel) }

    LaunchedEffect(Unit) {
        viewModel.repository.getInboundHistory()
            .onSuccess { history ->
                poList.clear()
                // Shipped POs with a blank resi are dropped. trackingPoItem maps the rest, using
                // "Sedang Dikirim" for a blank status and an empty string for a history entry that
                // lacks its date or desc.
                poList.addAll(history.pendingPos.filter { it.noResi.isNotBlank() }.map(::trackingPoItem))
                // Validated POs become finished cards with no courier or resi, and their order
                // date stands in as the finished date. Their products join as "Kopi (3 pcs), Gula
                // (2 pcs)", and totalQty sums the quantities, 5 in that example.
                poList.addAll(history.validationPos.map { po ->
                    TrackingPoItem(
                        po.poNumber, po.tglPesan, po.namaSupplier, "", "", productSummary = po.items.joinToString { "${it.productName} (${it.qty} pcs)" },
                        totalQty = po.items.sumOf { it.qty }, isFinished = true, finishedDate = po.tglPesan
                    )
                })
            }
            .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat data PO", Toast.LENGTH_SHORT).show() }
    }

    // The query is trimmed and matched without case against resi, PO number and courier. An empty
    // query is contained in every string, so all POs show. Finished POs have an empty courier and
    // resi, so they match only by PO number.
    val shown = poList.filter { po ->
        listOf(po.noResi, po.poNumber, po.courier).any { it.contains(searchQuery.value.trim(), ignoreCase = true) }
    }

    Scaffold(
        containerColor = LightBg,
        topBar = {
            PosTopAppBar(
                title = "Lacak Resi", subtitle = "Penjualan / Tracking Pengiriman PO", icon = Icons.Filled.LocalShipping,
                viewModel = viewModel, onOpenDrawer = onOpenDrawer, onNavigateToProfile = onNavigateToProfile, onLogout = onLogout
            )
        }
    ) { padding ->
        if (!canAccessTrackingResi) {
            // A denied role gets the lock notice and a button wired to onNavigateBack in place of
            // the list.
            Column(Modifier.fillMaxSize().padding(padding).padding(24.dp), Arrangement.Center, Alignment.CenterHorizontally) {
                Lambdas.lockIcon()
                Text("Akses Ditolak", color = Color(0xFF0F172A), fontSize = 15.sp, fontWeight = FontWeight.Black)
                Button(onClick = onNavigateBack, content = Lambdas.backToDashboardText)
            }
        } else LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                OutlinedTextField(
                    value = searchQuery.value, onValueChange = { searchQuery.value = it }, placeholder = Lambdas.searchPlaceholder,
                    singleLine = true, modifier = Modifier.fillMaxWidth()
                )
            }
            // Tests the filtered list, so this also shows when the search matches nothing.
            if (shown.isEmpty()) item { Text("Tidak ada PO dalam pengiriman.", color = Color(0xFF94A3B8), fontSize = 12.sp) }
            // Rows are keyed by PO number, which LazyColumn requires to be unique across both
            // loaded groups.
            items(
                count = shown.size,
                key = TrackingResiItemKey({ it.poNumber }, shown)::invoke,
                contentType = TrackingResiItemContentType(TrackingResiNullContentType, shown)::invoke
            ) { index ->
                val po = shown[index]
                Surface(
                    modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = Color.White,
                    border = BorderStroke(1.dp, Color(0xFFE2E8F0)), shadowElevation = 1.dp
                ) {
                    // Finished POs use the compact card; the rest get the full card with the
                    // status badge and the two actions.
                    if (po.isFinished) {
                        TrackingResiPoCard(po, fullTimelinePoTarget)
                    } else {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text(po.poNumber + " · " + po.dateOrder, color = Color(0xFF64748B), fontSize = 10.5.sp)
                            Text("🏪 ${po.supplierName}", color = Color(0xFF0F172A), fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                            Text(po.productSummary, color = Color(0xFF475569), fontSize = 11.sp)
                            Surface(Modifier.fillMaxWidth(), RoundedCornerShape(6.dp), Color(0xFFF1F5F9)) {
                                TrackingBadgeContent(Color(0xFFFEF3C7), po, po.statusResi, Color(0xFFD97706))
                            }
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                // The update handler is remembered per PO, keeping one instance
                                // while the row's PO is unchanged. It gets the scope, the
                                // formatter and the timeline holder from this screen.
                                Button(
                                    onClick = remember(po) { TrackingUpdateLauncher(scope, context, po, timeFormat, fullTimelinePoTarget) },
                                    modifier = Modifier.weight(1f), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF)),
                                    content = Lambdas.trackUpdateButtonContent
                                )
                                OutlinedButton(
                                    onClick = { fullTimelinePoTarget.value = po }, modifier = Modifier.weight(1f),
                                    border = BorderStroke(1.dp, Color(0xFFCBD5E1)), content = Lambdas.shippingHistoryText
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // The title joins the upper-cased courier and the resi, so jne and 123 give "JNE 123". When
    // both are empty the trimmed text is blank and the PO number is used instead. The body scrolls
    // once the timeline grows past 420 dp.
    fullTimelinePoTarget.value?.let { po ->
        AlertDialog(
            onDismissRequest = { fullTimelinePoTarget.value = null },
            title = { Text("${po.courier.uppercase()} ${po.noResi}".trim().ifBlank { po.poNumber }, fontWeight = FontWeight.Black) },
            text = { Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) { TrackingResiTimeline(po) } },
            confirmButton = { TextButton(onClick = { fullTimelinePoTarget.value = null }, content = Lambdas.closeButtonText) }
        )
    }
}

/** Tracking is for the roles the drawer shows "Lacak Resi" to. */
internal fun canAccessTrackingResi(viewModel: PosViewModel): Boolean {
    // A blank role counts as Owner. Access is granted when some menu group both holds a
    // TrackingResi submenu and lists the role, compared without case.
    val role = viewModel.tokenManager.userRole.ifBlank { "Owner" }
    return appMenu.any { item ->
        item.submenus.any { it.destination == DrawerDestination.TrackingResi } && item.allowedRoles.any { it.equals(role, ignoreCase = true) }
    }
}

/** A PO on its way as the tracking list shows it; its products in one line. */
private fun trackingPoItem(po: PendingPoDto) = TrackingPoItem(
    po.poNumber, po.tglPesan, po.namaSupplier, po.kurir, po.noResi, po.hpJne, po.statusResi.ifBlank { "Sedang Dikirim" },
    po.items.joinToString { "${it.productName} (${it.qty} pcs)" }, po.totalQty,
    histories = po.histories.map { Pair(it["date"].orEmpty(), it["desc"].orEmpty()) }
)

@Composable
internal fun TrackingResiSelesaiBadge(item: TrackingPoItem) = Lambdas.inputDoneBadge()

/** The finished PO's products by their PO number. */
@Composable
internal fun TrackingResiDetailContent(item: TrackingPoItem) {
    // Shows the PO number and the unit total on one line, as in "PO-1 · 5 unit".
    Text("${item.poNumber} · ${item.totalQty} unit", Modifier.padding(10.dp), color = Color(0xFF475569), fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

@Composable
internal fun RowScope.TrackingResiFullTimelineLabel() = Lambdas.shippingHistoryText(this)
