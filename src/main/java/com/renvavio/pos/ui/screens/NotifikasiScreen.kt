/*
 * Shows the store's notification inbox. Announcements are loaded from the server into
 * notificationData, and credit sales due today come in the same response. Every action goes to the
 * server and then calls loadNotifications, so the screen always shows the server's latest state.
 * This applies to marking one or all as read, deleting one and clearing all. The two kinds share
 * one LazyColumn, and their keys use different prefixes so they never clash. Tapping an
 * announcement fills selectedNotifDetail, which opens the detail dialog. A due sale leads to its
 * detail route or to openWhatsApp with a reminder.
 */
package com.renvavio.pos.ui.screens

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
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
import com.renvavio.pos.data.api.DueDebtNotificationItemDto
import com.renvavio.pos.data.api.NotificationCenterResponseDto
import com.renvavio.pos.data.api.StoreNotificationItemDto
import com.renvavio.pos.data.repository.PosRepository
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.DangerBg
import com.renvavio.pos.ui.theme.DangerRed
import com.renvavio.pos.ui.theme.DarkNavy
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.text.NumberFormat
import java.util.Locale
import com.renvavio.pos.ui.screens.ComposableSingletonsNotifikasiScreen as Ui

/**
 * "Kotak Masuk": the store's announcements from the server (unread highlighted, opened in a detail
 * dialog that marks them read) and the credit sales that fall due today, with their reminders.
 */
@Composable
fun NotifikasiScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateTo: (String) -> Unit,
    onNavigateBack: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    // Passed to toasts, to PosRepository and to the WhatsApp intent.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The actions here use this PosRepository, made once per composition instance, not
    // viewModel.repository. viewModel is only handed to the top bar.
    val repository = remember { PosRepository(context) }
    // Null until the first successful load. Every list, count and total below falls back to empty
    // or zero while it is null.
    val notificationData = remember { mutableStateOf<NotificationCenterResponseDto?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    // Non-null means the detail dialog is open for this announcement.
    val selectedNotifDetail = remember { mutableStateOf<StoreNotificationItemDto?>(null) }
    val showClearConfirm = remember { mutableStateOf(false) }
    // Dot-grouped rupiah, shared by the due-total header and each debt card.
    val rupiahFormat = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    // The reminder speaks for the store, so the store's name is passed as its userName.
    val storeName = remember { repository.tokenManager.storeName }

    // The key is Unit, so the first load happens once when the screen enters composition.
    LaunchedEffect(Unit) { loadNotifications(scope, repository, isLoading, notificationData, context) }

    val data = notificationData.value
    // orEmpty turns a missing list into an empty one, so the list code below never checks for
    // null.
    val adminNotifs = data?.notifications.orEmpty()
    // Typed as List<Any?>, so the key lambda casts each element back to
    // DueDebtNotificationItemDto.
    val dueDebts: List<Any?> = data?.dueDebtsToday.orEmpty()

    Scaffold(
        containerColor = LightBg,
        topBar = {
            PosTopAppBar(
                title = "Kotak Masuk",
                subtitle = "${data?.unreadCount ?: 0} pesan belum dibaca",
                icon = Icons.Filled.Notifications,
                iconTint = Color(0xFFF59E0B),
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout
            ) {
                // The list reloads only if marking all as read succeeds. On failure the server's
                // message is shown and the list is left as it is.
                IconButton(onClick = {
                    scope.launch {
                        repository.markAllNotificationsRead()
                            .onSuccess { loadNotifications(scope, repository, isLoading, notificationData, context) }
                            .onFailure { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() }
                    }
                }, content = Ui.markAllReadIcon)
                // Clearing all only opens the confirm dialog. Deletion starts from its confirm
                // button.
                IconButton(onClick = { showClearConfirm.value = true }, content = Ui.clearAllIcon)
                // Same reload as on entry. It does not stop a load that is already running.
                IconButton(
                    onClick = { loadNotifications(scope, repository, isLoading, notificationData, context) },
                    content = Ui.refreshIcon
                )
            }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The loading line sits above the lists. Any earlier data stays visible under it.
            if (isLoading.value) item { Text("Memuat notifikasi...", color = TextMuted, fontSize = 12.sp) }
            // The whole due-debt section, header included, is left out when nothing is due today.
            if (dueDebts.isNotEmpty()) {
                item {
                    // A missing total shows as zero.
                    Text(
                        "Piutang Jatuh Tempo Hari Ini (Rp ${rupiahFormat.format(data?.totalDueAmount ?: 0.0)})",
                        color = DangerRed, fontSize = 13.sp, fontWeight = FontWeight.Bold
                    )
                }
                // Keys look like "debt-17-INV-001". Keys must be unique across the whole
                // LazyColumn, and the "debt-" and "notif-" prefixes keep the two kinds apart.
                items(
                    count = dueDebts.size,
                    key = NotifikasiItemKey({ "debt-${(it as DueDebtNotificationItemDto).saleId}-${it.invoiceNumber}" }, dueDebts),
                    contentType = NotifikasiItemContentType({ "due_debt" }, dueDebts),
                    itemContent = notifikasiItemContent(dueDebts, onNavigateTo, rupiahFormat, context, storeName)
                )
            }
            // The announcements header is always shown, even when there are none.
            item(content = Ui.announcementsHeader)
            // The empty state waits for loading to finish, so it does not flash during a fetch.
            if (adminNotifs.isEmpty() && !isLoading.value) item(content = Ui.emptyState)
            // Built once per composition from the current list, then called for each index below.
            val notifItem = NotifItemContent(
                adminNotifs, adminNotifs, scope, repository, context, selectedNotifDetail, notificationData, isLoading
            )
            // Keyed "notif-<id>", so a card keeps its place when a reload reorders or removes
            // others.
            items(
                count = adminNotifs.size,
                key = NotifikasiItemKey({ "notif-${(it as StoreNotificationItemDto).id}" }, adminNotifs),
                contentType = NotifikasiItemContentType({ "notification" }, adminNotifs)
            ) { index -> notifItem(this, index) }
            // The back button is the last item, so it scrolls with the content.
            item {
                Button(
                    onClick = onNavigateBack,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = DarkNavy)
                ) {
                    Ui.backIcon()
                    Spacer(Modifier.width(6.dp))
                    Ui.backToDashboardText(this)
                }
            }
        }
    }

    // The dialog shows as long as an announcement is selected. Closing it in any way sets the
    // selection back to null.
    selectedNotifDetail.value?.let { notif ->
        AlertDialog(
            onDismissRequest = { selectedNotifDetail.value = null },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Surface(shape = RoundedCornerShape(6.dp), color = Color(0xFFE0F2FE), content = Ui.detailInfoBadge)
                    Spacer(Modifier.weight(1f))
                    IconButton(onClick = { selectedNotifDetail.value = null }, content = Ui.closeIcon)
                }
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Unlike the card, the message is shown in full here, with no line limit.
                    Text(notif.judul, color = TextDark, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text(notif.pesan, color = TextDark, fontSize = 13.sp)
                    Text("${notif.sender} • ${notif.createdAt}", color = TextMuted, fontSize = 11.sp)
                }
            },
            confirmButton = {
                Button(
                    onClick = DeleteNotifAction(notif, scope, repository, context, selectedNotifDetail, isLoading, notificationData),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEF4444)),
                    content = Ui.deleteButtonContent
                )
            },
            dismissButton = {
                Button(
                    onClick = { selectedNotifDetail.value = null },
                    colors = ButtonDefaults.buttonColors(containerColor = DarkNavy),
                    content = Ui.closeButtonText
                )
            }
        )
    }

    // Clear-all asks for confirmation in its own dialog before anything is deleted.
    if (showClearConfirm.value) {
        AlertDialog(
            onDismissRequest = { showClearConfirm.value = false },
            icon = Ui.clearAllDialogIcon,
            title = Ui.clearAllDialogTitle,
            text = Ui.clearAllDialogText,
            confirmButton = {
                Button(
                    onClick = {
                        showClearConfirm.value = false
                        scope.launch {
                            // The result is only shown as a toast. The reload below runs whether
                            // or not the delete succeeded.
                            repository.deleteAllNotifications()
                                .onSuccess { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
                                .onFailure { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() }
                            // Called inside a coroutine but launches its own, so this coroutine
                            // ends before the fetch finishes.
                            loadNotifications(scope, repository, isLoading, notificationData, context)
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEF4444)),
                    content = Ui.confirmClearText
                )
            },
            dismissButton = { TextButton(onClick = { showClearConfirm.value = false }, content = Ui.cancelText) }
        )
    }
}

/**
 * Launches its own coroutine so click handlers can call it directly. If the fetch fails, the old
 * data stays and only a toast appears.
 */
private fun loadNotifications(
    scope: CoroutineScope,
    repository: PosRepository,
    isLoading: MutableState<Boolean>,
    notificationData: MutableState<NotificationCenterResponseDto?>,
    context: Context
) {
    // isLoading is set only after launch, so a caller that reads it right away still sees the
    // previous value.
    scope.launch {
        isLoading.value = true
        repository.getNotificationCenter()
            .onSuccess { notificationData.value = it }
            .onFailure { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() }
        isLoading.value = false
    }
}

/** Tells the server; the list was already flipped locally, and the reload brings its unread count. */
internal fun markAsRead(
    scope: CoroutineScope,
    repository: PosRepository,
    isLoading: MutableState<Boolean>,
    notificationData: MutableState<NotificationCenterResponseDto?>,
    context: Context,
    id: Int
) {
    // The reload runs after either outcome, so a failed mark-read is undone on screen by the
    // server's state.
    scope.launch {
        repository.markNotificationRead(id).onFailure { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() }
        loadNotifications(scope, repository, isLoading, notificationData, context)
    }
}

internal fun deleteNotif(
    scope: CoroutineScope,
    repository: PosRepository,
    context: Context,
    selectedNotifDetail: MutableState<StoreNotificationItemDto?>,
    isLoading: MutableState<Boolean>,
    notificationData: MutableState<NotificationCenterResponseDto?>,
    id: Int
) {
    // Shared by the card's delete icon and the detail dialog.
    scope.launch {
        repository.deleteNotification(id)
            .onSuccess {
                // Closes the dialog only when it shows the deleted announcement, so deleting
                // another card leaves it open.
                if (selectedNotifDetail.value?.id == id) selectedNotifDetail.value = null
                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            }
            .onFailure { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() }
        // Reloads after failure too, so the list matches the server either way.
        loadNotifications(scope, repository, isLoading, notificationData, context)
    }
}

/** One announcement card's content: its badge and actions, title, message and sender. */
@Composable
internal fun NotifItemCardContent(
    read: Boolean,
    notif: StoreNotificationItemDto,
    adminNotifs: List<StoreNotificationItemDto>,
    scope: CoroutineScope,
    repository: PosRepository,
    context: Context,
    notificationData: MutableState<NotificationCenterResponseDto?>,
    isLoading: MutableState<Boolean>,
    selectedNotifDetail: MutableState<StoreNotificationItemDto?>
) {
    // Unread cards get a mark-read button and a heavier title. Read ones show only the delete
    // button.
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Surface(shape = RoundedCornerShape(6.dp), color = Color(0xFFE0F2FE), content = Ui.cardInfoBadge)
            Spacer(Modifier.weight(1f))
            // Hidden once read, so it cannot be sent again for the same announcement.
            if (!read) {
                IconButton(
                    onClick = MarkNotifAsReadAction(adminNotifs, notif, notificationData, scope, repository, isLoading, context),
                    content = Ui.markReadIcon
                )
            }
            IconButton(
                onClick = DeleteNotifAction(notif, scope, repository, context, selectedNotifDetail, isLoading, notificationData),
                content = Ui.deleteIcon
            )
        }
        // Black weight for unread and SemiBold for read is the only text difference between the
        // two states.
        Text(notif.judul, color = TextDark, fontSize = 14.sp, fontWeight = if (read) FontWeight.SemiBold else FontWeight.Black)
        // Cut to two lines; the detail dialog shows the whole message.
        Text(notif.pesan, color = TextMuted, fontSize = 12.sp, maxLines = 2)
        Text("${notif.sender} • ${notif.createdAt}", color = Color(0xFF94A3B8), fontSize = 10.5.sp)
    }
}

/** One sale due today: who owes what, to its detail for payment, or a WhatsApp reminder. */
@Composable
internal fun NotifikasiDetailContent(
    item: DueDebtNotificationItemDto,
    onNavigateTo: (String) -> Unit,
    detailRoute: String,
    rupiahFormat: NumberFormat,
    context: Context,
    userName: String
) {
    // The customer, the invoice, what is still owed, and two equal-width actions.
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Surface(shape = RoundedCornerShape(6.dp), color = DangerBg, content = Ui.dueBadge)
            Spacer(Modifier.weight(1f))
            Text(item.invoiceNumber, color = TextMuted, fontSize = 11.sp)
        }
        Text(item.customerName, color = TextDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        // The number formatter shows grouping and any fraction with the locale's comma, so
        // 250000.0 prints as "250.000" and 1250.5 as "1.250,5".
        Text("Sisa hutang Rp ${rupiahFormat.format(item.sisaHutang)}", color = DangerRed, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // detailRoute comes from the caller; this button only hands it to onNavigateTo.
            OutlinedButton(
                onClick = NavigateToInvoiceAction(onNavigateTo, detailRoute),
                modifier = Modifier.weight(1f),
                content = Ui.detailAndPayButtonContent
            )
            // The reminder text is built from the item, the store name passed in as userName, and
            // the same formatter.
            Button(
                onClick = WhatsAppReminderAction(item, userName, rupiahFormat, context),
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF25D366)),
                content = Ui.sendWhatsAppButtonContent
            )
        }
    }
}

/** Opens a WhatsApp chat with [phone] (a local 0… number gets Indonesia's 62) and the message typed in. */
internal fun openWhatsApp(context: Context, phone: String, message: String) {
    // Non-digits are removed first, then a leading 0 becomes 62, so "0812-3456" turns into
    // "628123456". A "+62…" number just loses its plus sign.
    val digits = phone.filter { it.isDigit() }.let { if (it.startsWith("0")) "62" + it.drop(1) else it }
    try {
        // Uri.encode escapes the message for the query string, so spaces and line breaks reach the
        // chat intact.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$digits?text=" + Uri.encode(message))))
    } catch (e: ActivityNotFoundException) {
        // Thrown when no installed app can open the link. The user gets a toast instead of a
        // crash.
        Toast.makeText(context, "WhatsApp tidak tersedia di perangkat ini", Toast.LENGTH_SHORT).show()
    }
}
