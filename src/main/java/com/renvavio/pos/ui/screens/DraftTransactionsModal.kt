/*
 * Shows a dialog listing drafts from two sources, the server and this device, each in its own
 * section of one LazyColumn. Rows are built by content functions that write into shared states.
 * Choosing preview sets one of the two preview states, opening a draft restores it into the view
 * model's cart and sets a message, and deleting goes straight to the view model. DraftPreview gets
 * a DraftDto for either kind and hands its items, totals, ticked bank lines and delivery-note mode
 * to the sharing and printing routines. Closing the success message also closes the whole dialog.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvavio.pos.data.api.DraftDto
import com.renvavio.pos.data.local.DraftTransactionEntity
import com.renvavio.pos.ui.components.AlertType
import com.renvavio.pos.ui.components.SweetAlertModal
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.launch
import java.text.NumberFormat

private typealias DraftIcons = ComposableSingletonsDraftTransactionsModal

/** The drafts kept on the server and on this device: preview, open into the cart, delete, print. */
@Composable
internal fun DraftTransactionsModal(viewModel: PosViewModel, rupiahFormat: NumberFormat, onDismiss: () -> Unit) {
    // Both lists are collected as state, so the dialog recomposes when the view model adds or
    // deletes a draft.
    val serverDrafts = viewModel.serverDrafts.collectAsState().value
    val localDrafts by viewModel.draftTransactions.collectAsState()
    val gson = remember { Gson() }
    val previewDraftDto = remember { mutableStateOf<DraftDto?>(null) }
    val previewDraftEntity = remember { mutableStateOf<DraftTransactionEntity?>(null) }
    val sweetAlertMessage = remember { mutableStateOf<String?>(null) }
    // The same lists, viewed as List<Any?>, which is the form the row and key builders below take.
    val dtoItems: List<Any?> = serverDrafts
    val entityItems: List<Any?> = localDrafts

    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxWidth().padding(12.dp), shape = RoundedCornerShape(20.dp), color = Color(0xFFF8FAFC)) {
            Column {
                Row(
                    modifier = Modifier.fillMaxWidth().background(Color(0xFF4F46E5)).padding(horizontal = 16.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("Draft Transaksi", modifier = Modifier.weight(1f), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Black)
                    IconButton(onClick = onDismiss, content = DraftIcons.closeIcon)
                }
                // Built once per composition and then called with the item scope and index for
                // each row. The states passed in are how a row asks for a preview or a message.
                val dtoRow = DraftDtoItemContent(dtoItems, gson, rupiahFormat, viewModel, previewDraftDto, sweetAlertMessage)
                val entityRow = DraftEntityItemContent(entityItems, gson, rupiahFormat, viewModel, previewDraftEntity, sweetAlertMessage)
                // Device draft keys get a "local-" prefix and server keys a "server-" prefix. A
                // server id equal to a local id therefore still yields distinct keys, which
                // Compose requires within one LazyColumn.
                @Suppress("UNCHECKED_CAST")
                val entityKey = DraftEntityKeyLambda({ "local-" + (it as DraftTransactionEntity).id }, entityItems) as (Int) -> Any
                // Takes at most the space left below the header, and shrinks when the lists are
                // short.
                LazyColumn(
                    modifier = Modifier.weight(1f, fill = false),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Each section title carries the current count of its list.
                    item { DraftSectionTitle("Server (${serverDrafts.size})") }
                    items(
                        serverDrafts.size,
                        key = { "server-" + serverDrafts[it].id },
                        contentType = DraftDtoContentTypeLambda(DraftEntityNoContentType, dtoItems)
                    ) { index -> dtoRow(this, index) }
                    item { DraftSectionTitle("Perangkat Ini (${localDrafts.size})") }
                    items(
                        localDrafts.size,
                        key = entityKey,
                        contentType = DraftEntityContentTypeLambda(DraftEntityNoContentType, entityItems)
                    ) { index -> entityRow(this, index) }
                }
            }
        }
    }

    // A device draft is shown and printed the way a server draft is.
    val preview = previewDraftDto.value ?: previewDraftEntity.value?.let { entity ->
        DraftDto(
            id = 0, title = entity.draftNumber, marker = entity.note, date = entity.createdAt,
            cart = gson.fromJson<List<Map<String, Any>>>(entity.cartJson, object : TypeToken<List<Map<String, Any>>>() {}.type),
            cType = null, cId = null, cName = entity.customerName, cNameText = entity.customerName,
            disc = entity.discount, isOnline = entity.isOnline, createdAt = entity.createdAt
        )
    }
    // A server draft in previewDraftDto wins if both preview states are set. A converted device
    // draft carries id 0 and its cart parsed from cartJson. Dismissing clears both states.
    preview?.let { draft ->
        DraftPreview(viewModel, draft, gson, rupiahFormat, onDismiss = {
            previewDraftDto.value = null
            previewDraftEntity.value = null
        })
    }
    // Pressing OK clears the message and calls onDismiss, so opening a draft into the cart also
    // closes this dialog.
    sweetAlertMessage.value?.let { message ->
        SweetAlertModal(AlertType.SUCCESS, "Draft Dibuka", message, "OK") {
            sweetAlertMessage.value = null
            onDismiss()
        }
    }
}

@Composable
private fun DraftSectionTitle(text: String) {
    Text(text, color = TextMuted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

/** A server draft's card: code, marker, customer, date, quantity, total and its three actions. */
@Composable
internal fun DraftDtoCardContent(
    draft: DraftDto,
    rupiahFormat: NumberFormat,
    total: Double,
    totalQty: Int,
    viewModel: PosViewModel,
    previewDraftDto: MutableState<DraftDto?>,
    sweetAlertMessage: MutableState<String?>,
) {
    Column(modifier = Modifier.padding(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Falls back to "Draft #id" when the server draft has no title.
            Text(draft.title ?: "Draft #${draft.id}", modifier = Modifier.weight(1f), color = Color(0xFF0F172A), fontSize = 14.sp, fontWeight = FontWeight.Black)
            // The marker pill is drawn only for a non-blank marker.
            draft.marker?.takeIf { it.isNotBlank() }?.let {
                Surface(shape = RoundedCornerShape(20.dp), color = Color(0xFF2563EB)) {
                    Text(it, modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp), color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        // Uses cNameText first, then cName, and shows "Umum" when both are missing or blank.
        Text((draft.cNameText ?: draft.cName).orEmpty().ifBlank { "Umum" }, color = Color(0xFF475569), fontSize = 12.sp)
        // Uses date first, then createdAt, then "-".
        Text(draft.date ?: draft.createdAt ?: "-", color = TextMuted, fontSize = 11.5.sp)
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("$totalQty item", modifier = Modifier.weight(1f), color = Color(0xFF475569), fontSize = 11.sp, fontWeight = FontWeight.Bold)
            // total and totalQty are worked out by the caller, not from the draft here.
            Text("Rp ${rupiahFormat.format(total)}", color = Color(0xFF0284C7), fontSize = 15.sp, fontWeight = FontWeight.Black)
        }
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(
                onClick = { previewDraftDto.value = draft },
                modifier = Modifier.weight(1f).height(40.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00BCD4)),
                content = DraftIcons.serverViewIcon
            )
            // Restores the draft into the cart and then sets the message whose OK button closes
            // the dialog. The message names the title, or the id when there is no title.
            Button(
                onClick = {
                    viewModel.restoreDraft(draft)
                    sweetAlertMessage.value = "Draft ${draft.title ?: draft.id} dibuka ke keranjang."
                },
                modifier = Modifier.weight(1f).height(40.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6366F1)),
                content = DraftIcons.serverOpenIcon
            )
            // Deletes by server id through the view model.
            OutlinedButton(
                onClick = { viewModel.deleteDraft(draft.id) },
                modifier = Modifier.size(40.dp),
                shape = RoundedCornerShape(10.dp),
                border = BorderStroke(1.dp, Color(0xFFEF4444)),
                contentPadding = PaddingValues(0.dp),
                content = DraftIcons.serverDeleteIcon
            )
        }
    }
}

@Composable
internal fun DraftNoteContent(draft: DraftTransactionEntity) {
    Text(draft.note, modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp), color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
}

@Composable
internal fun DraftTypeContent(draft: DraftTransactionEntity) {
    // Only the exact string "Online" is shown in blue; every other type is shown in green.
    Text(
        draft.transactionType,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = if (draft.transactionType == "Online") Color(0xFF0284C7) else Color(0xFF16A34A),
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
internal fun DraftItemCountContent(itemCount: Int) {
    Text("$itemCount item", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color(0xFF475569), fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

/**
 * Each of these three returns the matching icon content for one of a device draft row's buttons.
 */
@Composable
internal fun RowScope.DraftViewButtonContent() = DraftIcons.localViewIcon(this)

@Composable
internal fun RowScope.DraftOpenButtonContent() = DraftIcons.localOpenIcon(this)

@Composable
internal fun RowScope.DraftDeleteButtonContent() = DraftIcons.localDeleteIcon(this)

/**
 * Stores the device draft in the preview state, which DraftTransactionsModal converts to a
 * DraftDto and shows.
 */
internal fun previewDraft(draft: DraftTransactionEntity, state: MutableState<DraftTransactionEntity?>) {
    state.value = draft
}

/**
 * Restores the device draft into the cart through the view model and sets the message whose OK
 * button closes the dialog.
 */
internal fun sendDraft(viewModel: PosViewModel, draft: DraftTransactionEntity, sweetAlertMessage: MutableState<String?>) {
    viewModel.restoreDraft(draft)
    sweetAlertMessage.value = "Draft ${draft.draftNumber} dibuka ke keranjang."
}

/**
 * Deletes the device draft by its local id through the view model.
 */
internal fun deleteDraft(viewModel: PosViewModel, draft: DraftTransactionEntity) {
    viewModel.deleteDraft(draft.id)
}

/** A draft's lines and totals, printed as a provisional receipt or a delivery note (surat jalan). */
@Composable
private fun DraftPreview(viewModel: PosViewModel, draft: DraftDto, gson: Gson, rupiahFormat: NumberFormat, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts ticked when the user's role is "Gudang", ignoring case. Being remembered, a toggle
    // holds while this preview is open, and a new preview starts again from the role.
    val isSuratJalanMode = remember { mutableStateOf(viewModel.tokenManager.userRole.equals("Gudang", true)) }
    // draft.cart is serialised and parsed back, so any cart shape ends up as a list of
    // string-keyed maps. A parse failure or a null result gives no lines. Gson reads JSON numbers
    // into these maps as Double, which is why qty and price go through Number. The cart is
    // re-parsed only when draft changes.
    val itemsList: List<Map<String, Any>> = remember(draft) {
        try {
            gson.fromJson<List<Map<String, Any>>>(gson.toJson(draft.cart), object : TypeToken<List<Map<String, Any>>>() {}.type) ?: emptyList()
        } catch (_: Exception) { emptyList() }
    }
    // A missing qty counts as 1 and a missing price as 0. Lines of 2 × 15000 and 1 × 5000 give
    // 35000, and a disc of 5000 makes the total 30000.
    val subtotal = itemsList.sumOf { ((it["price"] as? Number)?.toDouble() ?: 0.0) * ((it["qty"] as? Number)?.toInt() ?: 1) }
    val discount = draft.disc ?: 0.0
    val title = draft.title ?: "Draft #${draft.id}"
    val customer = (draft.cNameText ?: draft.cName).orEmpty().ifBlank { "Umum" }
    // The store name from the settings key "toko_nama" takes precedence over the one in
    // tokenManager.
    val storeName = viewModel.storeSettings.collectAsState().value["toko_nama"] ?: viewModel.tokenManager.storeName
    // Only accounts with a number are offered, each as one text line "namaAkun nomor a.n. holder",
    // with "-" when there is no holder.
    val bankAccounts = viewModel.cashAccounts.collectAsState().value
        .filter { !it.nomorRekening.isNullOrBlank() }
        .map { "${it.namaAkun} ${it.nomorRekening} a.n. ${it.atasNama ?: "-"}" }
    // Ticked bank lines are kept as their text. Two accounts that format to the same text are
    // therefore ticked and unticked together.
    val selectedBankAccounts = remember { mutableStateListOf<String>() }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.padding(24.dp), shape = RoundedCornerShape(16.dp), color = Color.White) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(title, modifier = Modifier.weight(1f), color = Color(0xFF0F172A), fontSize = 15.sp, fontWeight = FontWeight.Black)
                    Surface(shape = RoundedCornerShape(8.dp), color = Color(0xFF0F172A)) {
                        IconButton(onClick = onDismiss, modifier = Modifier.size(32.dp), content = DraftIcons.previewCloseIcon)
                    }
                }
                Text(customer, color = Color(0xFF475569), fontSize = 12.sp)
                Spacer(Modifier.height(8.dp))
                // The on-screen list always shows prices; the delivery-note box only changes what
                // is shared or printed.
                itemsList.forEach {
                    val qty = (it["qty"] as? Number)?.toInt() ?: 1
                    val price = (it["price"] as? Number)?.toDouble() ?: 0.0
                    Row {
                        Text("${it["name"] ?: "Produk"} x$qty", modifier = Modifier.weight(1f), fontSize = 12.sp)
                        Text("Rp ${rupiahFormat.format(price * qty)}", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
                Spacer(Modifier.height(6.dp))
                // The total shown is the subtotal minus the draft's discount.
                Text("Total: Rp ${rupiahFormat.format(subtotal - discount)}", color = Color(0xFF0284C7), fontSize = 15.sp, fontWeight = FontWeight.Black)
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = isSuratJalanMode.value, onCheckedChange = { isSuratJalanMode.value = it })
                    Text("Surat Jalan (tanpa harga)", fontSize = 12.sp)
                }
                bankAccounts.forEach { bank ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(
                            checked = bank in selectedBankAccounts,
                            onCheckedChange = { if (it) selectedBankAccounts.add(bank) else selectedBankAccounts.remove(bank) }
                        )
                        Text(bank, fontSize = 12.sp)
                    }
                }
                Spacer(Modifier.height(10.dp))
                Button(
                    onClick = {
                        val waMessage = "Halo $customer, berikut ${if (isSuratJalanMode.value) "surat jalan" else "draft pesanan"} $title dari $storeName."
                        scope.launch {
                            // Receives the logo setting, the lines, the total quantity (a missing
                            // qty counts as 1), the subtotal, discount and total, the ticked bank
                            // lines, the message and the mode state.
                            shareDraftReceiptAsImage(
                                viewModel, context, viewModel.tokenManager.storeLogo, title, draft, customer, storeName, itemsList,
                                itemsList.sumOf { (it["qty"] as? Number)?.toInt() ?: 1 }, subtotal, discount, subtotal - discount,
                                selectedBankAccounts, waMessage, isSuratJalanMode
                            )
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A)),
                    content = DraftIcons.whatsAppButtonContent
                )
                Button(
                    onClick = {
                        scope.launch {
                            // Printing gets the same lines, totals and mode state as sharing, but
                            // not the bank lines.
                            printDraftReceipt(viewModel, itemsList, draft, subtotal - discount, storeName, title, customer, subtotal, discount, context, isSuratJalanMode)
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0F172A)),
                    content = DraftIcons.printButtonContent
                )
            }
        }
    }
}
