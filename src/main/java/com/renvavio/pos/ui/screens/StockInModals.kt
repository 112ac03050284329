/*
 * Dialogs for stock-in work: editing a posted invoice, adding a late item to it, validating or
 * correcting the prices of a PO, creating a product on the spot, and small confirm, single-value
 * and IMEI-entry dialogs. Each dialog keeps its fields, busy flags and sub-dialog switches in
 * remembered Compose state. It hands the real work to suspend helpers launched on the scope held
 * in InboundLists, passing along the history, pending and validation lists. A dialog closes by
 * setting activeModal to InboundModal.None. Nested dialogs appear while a nullable or boolean
 * state is set, and are hidden again by clearing that state in their dismiss callbacks or inside
 * the helper they launch.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.renvavio.pos.data.api.CategoryDto
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.InboundPostItemRequest
import com.renvavio.pos.data.api.PendingPoDto
import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.data.api.SupplierDto
import com.renvavio.pos.data.api.ValidationPoDto
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The lists a change to an invoice or a PO reloads; every action below ends by refreshing them. */
internal class InboundLists(
    val viewModel: PosViewModel,
    val scope: CoroutineScope,
    val db: AppDatabase,
    val context: Context,
    val isLoadingHistory: MutableState<Boolean>,
    val invoiceHistoryList: SnapshotStateList<InboundInvoice>,
    val pendingPoList: SnapshotStateList<PendingPoDto>,
    val validationPoList: SnapshotStateList<ValidationPoDto>,
    val products: List<ProductDto>
)

/**
 * A posted invoice: its supplier, order account and payment method, and its lines with their costs
 * and IMEIs; the main info is edited, a line or one IMEI can go, IMEIs are added, costs change, a
 * late item joins.
 */
@Composable
internal fun InvoiceDetailDialog(
    invoice: InboundInvoice,
    isSuperuser: Boolean,
    activeModal: MutableState<InboundModal>,
    lists: InboundLists,
    suppliers: MutableState<List<SupplierDto>>,
    banks: List<String>,
    timeFormat: SimpleDateFormat
) {
    /**
     * Each line is copied with its IMEIs in a new mutable list, so removing or adding an IMEI here
     * leaves the lists inside the passed invoice untouched; keying on invoice rebuilds the copy
     * when another invoice is shown.
     */
    val invoiceItems = remember(invoice) { mutableStateListOf<InboundCartItem>().apply { addAll(invoice.items.map { it.copy(imeis = it.imeis.toMutableList()) }) } }
    /**
     * Typed cost text keyed by productId; a line with no entry shows its stored cost instead, and
     * two lines of the same product would share one entry.
     */
    val itemCosts = remember(invoice) { mutableStateMapOf<Int, String>() }
    /**
     * Shared by the price save and both delete helpers; it disables "Simpan Semua Harga" while one
     * of them runs.
     */
    val isBusy = remember { mutableStateOf(false) }
    /**
     * A non-null value shows the delete confirmation for that line; deleteInboundItem receives
     * this state so it can clear it.
     */
    val itemToDelete = remember { mutableStateOf<InboundCartItem?>(null) }
    /**
     * Holds both the line and the IMEI, so the confirmation and deleteImeiItem know which line the
     * IMEI belongs to.
     */
    val imeiToDelete = remember { mutableStateOf<Pair<InboundCartItem, String>?>(null) }
    val showConfirmPrices = remember { mutableStateOf(false) }
    /**
     * The three info fields start from the invoice and reset only when a different invoice is
     * passed; saveStockInInfo reads whatever they hold when the button is pressed.
     */
    val currentSupplier = remember(invoice) { mutableStateOf(invoice.supplierName) }
    val currentPaymentMethod = remember(invoice) { mutableStateOf(invoice.paymentMethod) }
    /**
     * namaAkun may be null, and the text field needs a non-null string.
     */
    val currentAkunOrder = remember(invoice) { mutableStateOf(invoice.namaAkun.orEmpty()) }
    val isUpdatingInfo = remember { mutableStateOf(false) }
    val showSupplierSelector = remember { mutableStateOf(false) }
    val showPaymentSelector = remember { mutableStateOf(false) }
    val newSupNameInput = remember { mutableStateOf("") }
    val isAddingSupplierInline = remember { mutableStateOf(false) }
    val itemForAddingImei = remember { mutableStateOf<InboundCartItem?>(null) }
    val isSavingItemImeis = remember { mutableStateOf(false) }
    /**
     * Runs once per invoice and relaunches if the invoice changes; the loader gets invoiceItems
     * and itemCosts to fill, so the rows below may change after the first frame.
     */
    LaunchedEffect(invoice) { loadStockInInvoiceItems(lists.db, invoiceItems, lists.viewModel, invoice, lists.products, itemCosts) }
    /**
     * Brings the InboundLists fields (scope, viewModel, db, context and the lists) into scope for
     * all the dialogs below.
     */
    with(lists) {
        AlertDialog(
            onDismissRequest = { activeModal.value = InboundModal.None },
            title = { Text(invoice.invoiceNumber, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace) },
            text = {
                Column(Modifier.heightIn(max = 460.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Shows the supplier as saved on the invoice, while the picker below shows the
                    // edited value; a blank supplier reads "Bebas" in both.
                    Text(invoice.supplierName.ifBlank { "Bebas" } + " · " + invoice.tanggal, color = Color(0xFF64748B), fontSize = 11.sp)
                    PickerField("Supplier", currentSupplier.value.ifBlank { "Bebas" }) { showSupplierSelector.value = true }
                    OutlinedTextField(
                        value = currentAkunOrder.value, onValueChange = { currentAkunOrder.value = it },
                        label = { Text("Akun Order / Sales") }, singleLine = true, modifier = Modifier.fillMaxWidth()
                    )
                    // Only a superuser can change the payment method; for others
                    // currentPaymentMethod keeps the invoice's value, and that value is still sent
                    // on save.
                    if (isSuperuser) {
                        PickerField("Metode Bayar", currentPaymentMethod.value.ifBlank { "Pilih Akun" }) { showPaymentSelector.value = true }
                    }
                    OutlinedButton(
                        onClick = {
                            scope.launch {
                                // Sends the current supplier, payment method and account;
                                // isUpdatingInfo keeps the button disabled until the helper is
                                // done.
                                saveStockInInfo(
                                    invoice, viewModel, context, invoiceHistoryList, isUpdatingInfo, currentSupplier, currentPaymentMethod, currentAkunOrder,
                                    scope, db, isLoadingHistory, pendingPoList, validationPoList, products
                                )
                            }
                        },
                        enabled = !isUpdatingInfo.value, modifier = Modifier.fillMaxWidth()
                    ) { Text("Simpan Info Utama") }
                    // Iterates a copy, so a helper changing invoiceItems cannot disturb the loop
                    // that is drawing the rows.
                    invoiceItems.toList().forEach { itm ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("${itm.name} (${itm.qty} pcs)", Modifier.weight(1f), color = Color(0xFF0F172A), fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                            // Adding IMEIs is offered only for IMEI-tracked lines; it opens
                            // ImeiEntryDialog for that line.
                            if (itm.isImei) {
                                IconButton(onClick = { itemForAddingImei.value = itm }) {
                                    Icon(Icons.Filled.Add, contentDescription = "Tambah IMEI ${itm.name}", tint = Color(0xFF0066FF))
                                }
                            }
                            IconButton(onClick = { itemToDelete.value = itm }) {
                                Icon(Icons.Filled.Delete, contentDescription = "Hapus ${itm.name}", tint = Color(0xFFEF4444))
                            }
                        }
                        // One removable row per IMEI, read from a copy of the line's list.
                        itm.imeis.toList().forEach { imei ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(imei, Modifier.weight(1f), color = Color(0xFF475569), fontSize = 11.sp, fontFamily = FontFamily.Monospace)
                                IconButton(onClick = { imeiToDelete.value = itm to imei }) {
                                    Icon(Icons.Filled.Close, contentDescription = "Hapus IMEI $imei", tint = Color(0xFFEF4444))
                                }
                            }
                        }
                        // Cost fields are for superusers only; the fallback truncates the stored
                        // cost, so 1250000.75 shows as "1250000".
                        if (isSuperuser) {
                            OutlinedTextField(
                                value = itemCosts[itm.productId] ?: itm.cost.toLong().toString(),
                                onValueChange = { itemCosts[itm.productId] = it },
                                label = { Text("Harga Modal ${itm.name}") }, singleLine = true, modifier = Modifier.fillMaxWidth()
                            )
                        }
                    }
                    if (isSuperuser) {
                        // Only opens the confirmation; the save itself runs from the confirm
                        // dialog further down.
                        OutlinedButton(onClick = { showConfirmPrices.value = true }, enabled = !isBusy.value, modifier = Modifier.fillMaxWidth()) {
                            Text("Simpan Semua Harga")
                        }
                    }
                    // Replaces this modal with the late-item modal, which carries only the invoice
                    // number.
                    Button(
                        onClick = { activeModal.value = InboundModal.AddLiveItemInvoice(invoice.invoiceNumber) },
                        modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF))
                    ) { Text("+ Barang Susulan") }
                }
            },
            confirmButton = { TextButton(onClick = { activeModal.value = InboundModal.None }) { Text("Tutup") } }
        )
        itemToDelete.value?.let { itm ->
            ConfirmDialog("Hapus ${itm.name} dari invoice?", "Ya, Hapus", { itemToDelete.value = null }) {
                scope.launch {
                    // All the states the helper may update are passed, including itemToDelete so
                    // the confirmation can be cleared.
                    deleteInboundItem(invoice, itm, viewModel, invoiceItems, itemCosts, context, isBusy, scope, db, isLoadingHistory, invoiceHistoryList, pendingPoList, validationPoList, products, itemToDelete)
                }
            }
        }
        imeiToDelete.value?.let { (itm, imei) ->
            ConfirmDialog("Hapus IMEI $imei?", "Ya, Hapus", { imeiToDelete.value = null }) {
                scope.launch {
                    deleteImeiItem(invoice, itm, imei, viewModel, invoiceItems, itemCosts, context, isBusy, scope, db, isLoadingHistory, invoiceHistoryList, pendingPoList, validationPoList, products, imeiToDelete)
                }
            }
        }
        // The first row of the picker adds a supplier inline; the existing suppliers follow it.
        if (showSupplierSelector.value) {
            PickerDialog("Pilih Supplier", { showSupplierSelector.value = false }) {
                item {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        OutlinedTextField(
                            value = newSupNameInput.value, onValueChange = { newSupNameInput.value = it },
                            label = { Text("Supplier baru") }, singleLine = true, modifier = Modifier.weight(1f)
                        )
                        Button(
                            onClick = {
                                val trimmed = newSupNameInput.value.trim()
                                if (trimmed.isNotEmpty()) scope.launch {
                                    // A blank or whitespace-only name never launches; addSupplier
                                    // gets the trimmed name and the states it may update (the
                                    // list, the chosen supplier, the input and the picker switch).
                                    addSupplier(trimmed, viewModel, context, isAddingSupplierInline, suppliers, currentSupplier, newSupNameInput, showSupplierSelector)
                                }
                            },
                            enabled = !isAddingSupplierInline.value,
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF))
                        ) { Text("Tambah") }
                    }
                }
                // Suppliers whose name is null are dropped, so row indexes count only named
                // suppliers.
                val names = suppliers.value.mapNotNull { it.namaSupplier }
                // SupplierItemContent yields a row function that is called with the item scope and
                // an index into names.
                val row = SupplierItemContent(names, currentSupplier, showSupplierSelector)
                items(names.size) { row(this, it) }
            }
        }
        if (showPaymentSelector.value) {
            PickerDialog("Metode Bayar", { showPaymentSelector.value = false }) {
                // One row per bank string; the row function gets the payment state and the picker
                // switch.
                val row = PaymentMethodItemContent(banks, currentPaymentMethod, showPaymentSelector)
                items(banks.size) { row(this, it) }
            }
        }
        // The entry dialog's save button is disabled while saveItemImeis is running for this line.
        itemForAddingImei.value?.let { itm ->
            ImeiEntryDialog("Tambah IMEI · ${itm.name}", !isSavingItemImeis.value, { itemForAddingImei.value = null }) { imeis ->
                scope.launch {
                    // Receives itemForAddingImei so the helper can close the entry dialog.
                    saveItemImeis(
                        itm, imeis, invoice, viewModel, context, isSavingItemImeis, db, timeFormat, itemForAddingImei, scope, isLoadingHistory,
                        invoiceHistoryList, pendingPoList, validationPoList, products
                    )
                }
            }
        }
        if (showConfirmPrices.value) {
            ConfirmDialog("Simpan harga modal semua barang invoice ini?", "Ya, Simpan", { showConfirmPrices.value = false }) {
                scope.launch {
                    // Sends every line with the typed costs; lines that were never edited have no
                    // entry in itemCosts.
                    updateAllInboundPrices(invoiceItems, invoice, viewModel, context, isBusy, itemCosts, scope, db, isLoadingHistory, invoiceHistoryList, pendingPoList, validationPoList, products, showConfirmPrices)
                }
            }
        }
    }
}

/** A late item ("barang susulan") for a posted invoice: product, quantity or IMEIs, and its cost. */
@Composable
internal fun AddLateItemDialog(invoice: InboundInvoice, isSuperuser: Boolean, activeModal: MutableState<InboundModal>, lists: InboundLists) {
    // Nothing is chosen at first, so the product list is shown and the confirm button stays
    // disabled.
    val selectedSusulanProduct = remember { mutableStateOf<ProductDto?>(null) }
    // Quantity text starts at "1"; it is used only for products that are not IMEI-tracked.
    val susulanQty = remember { mutableStateOf("1") }
    val susulanCostText = remember { mutableStateOf("") }
    val susulanImeisText = remember { mutableStateOf("") }
    val isSavingSusulan = remember { mutableStateOf(false) }
    // Starts true, so the product list shows first; the row content receives this flag to switch
    // to the entry form.
    val showProductSelector = remember { mutableStateOf(true) }
    // Indonesian grouping, used by the product rows to show prices.
    val rupiahFormat = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    // A local list seeded from the invoice's lines and handed to addSusulanItem together with
    // itemCosts.
    val invoiceItems = remember(invoice) { mutableStateListOf<InboundCartItem>().apply { addAll(invoice.items) } }
    val itemCosts = remember { mutableStateMapOf<Int, String>() }
    with(lists) {
        AlertDialog(
            onDismissRequest = { activeModal.value = InboundModal.None },
            title = { Text("Barang Susulan · ${invoice.invoiceNumber}", fontWeight = FontWeight.Black) },
            text = {
                val prod = selectedSusulanProduct.value
                if (prod == null || showProductSelector.value) {
                    // The list shows while nothing is chosen or while the selector flag is set.
                    val row = SusulanProductItemContent(products, selectedSusulanProduct, susulanCostText, showProductSelector, isSuperuser, rupiahFormat)
                    LazyColumn(Modifier.heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Rows are keyed by product id through StockInProductKey.
                        items(products.size, key = StockInProductKey({ it.id }, products)::invoke) { row(this, it) }
                    }
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        ProductRowContent(prod, isSuperuser)
                        // IMEI-tracked products take IMEIs, one per line, instead of a quantity.
                        if (prod.isImeiTracked) {
                            OutlinedTextField(
                                value = susulanImeisText.value, onValueChange = { susulanImeisText.value = it },
                                label = { Text("IMEI / SN (satu per baris)") }, modifier = Modifier.fillMaxWidth()
                            )
                        } else {
                            OutlinedTextField(
                                value = susulanQty.value, onValueChange = { susulanQty.value = it },
                                label = { Text("Qty") }, singleLine = true, modifier = Modifier.fillMaxWidth()
                            )
                        }
                        OutlinedTextField(
                            value = susulanCostText.value, onValueChange = { susulanCostText.value = it },
                            label = { Text("Harga Modal (Rp)") }, singleLine = true, modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            },
            confirmButton = {
                val prod = selectedSusulanProduct.value
                Button(
                    onClick = {
                        if (prod != null) scope.launch {
                            // Cost text loses "." and "," before parsing, so "1.250.000" becomes
                            // 1250000.0; unparseable cost gives 0.0 and an unparseable quantity
                            // gives 0.
                            addSusulanItem(
                                invoice, prod, susulanCostText.value.replace(".", "").replace(",", "").toDoubleOrNull() ?: 0.0,
                                splitImeis(susulanImeisText.value), susulanQty.value.toIntOrNull() ?: 0, viewModel, context, invoiceItems,
                                itemCosts, isSavingSusulan, selectedSusulanProduct, susulanQty, susulanCostText, susulanImeisText, scope, db,
                                isLoadingHistory, invoiceHistoryList, pendingPoList, validationPoList, products
                            )
                            // The modal closes only if the helper cleared the selected product;
                            // otherwise it stays open.
                            if (selectedSusulanProduct.value == null) activeModal.value = InboundModal.None
                        }
                    },
                    enabled = prod != null && !isSavingSusulan.value,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981))
                ) { Text("Tambahkan ke Invoice") }
            },
            dismissButton = { TextButton(onClick = { activeModal.value = InboundModal.None }) { Text("Batal") } }
        )
    }
}

/** Final costs per product and the paying account, then the PO is posted to stock. */
@Composable
internal fun ValidatePoDialog(po: ValidationPoDto, banks: List<String>, defaultBank: String, activeModal: MutableState<InboundModal>, lists: InboundLists, sweetAlertData: MutableState<Pair<String, String>?>) {
    // Typed final costs keyed by productId, empty for each new PO.
    val itemPrices = remember(po) { mutableStateMapOf<Int, String>() }
    // Starts at the default bank given by the caller; a bank row can replace it.
    val valPaymentBank = remember { mutableStateOf(defaultBank) }
    val isValidatingSaving = remember { mutableStateOf(false) }
    with(lists) {
        AlertDialog(
            onDismissRequest = { activeModal.value = InboundModal.None },
            title = { Text("Validasi ${po.poNumber}", fontWeight = FontWeight.Black) },
            text = {
                Column(Modifier.heightIn(max = 460.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each field starts empty instead of showing the PO's cost.
                    po.items.forEach { item ->
                        OutlinedTextField(
                            value = itemPrices[item.productId] ?: "", onValueChange = { itemPrices[item.productId] = it },
                            label = { Text("Modal ${item.productName} (${item.qty} pcs)") }, singleLine = true, modifier = Modifier.fillMaxWidth()
                        )
                    }
                    Text("Sumber Dana", color = Color(0xFF64748B), fontSize = 10.5.sp, fontWeight = FontWeight.Bold)
                    // Remembered inside the dialog content and only handed to the bank row helper.
                    val bankState = remember { mutableStateOf<InboundModal>(InboundModal.None) }
                    val row = StockInPaymentBankItemContent(banks, valPaymentBank, bankState)
                    // One row per bank, built by index.
                    banks.indices.forEach { row(it) }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        scope.launch {
                            // Gets the prices, the chosen bank, activeModal and sweetAlertData, so
                            // the helper can close the dialog and set the alert.
                            validatePoAndPost(po, viewModel, context, isValidatingSaving, itemPrices, valPaymentBank, activeModal, scope, db, isLoadingHistory, invoiceHistoryList, pendingPoList, validationPoList, products, sweetAlertData)
                        }
                    },
                    enabled = !isValidatingSaving.value,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981))
                ) { Text("Validasi & Posting") }
            },
            dismissButton = { TextButton(onClick = { activeModal.value = InboundModal.None }) { Text("Batal") } }
        )
    }
}

/** Price correction of a PO still open: one cost per line, by its position. */
@Composable
internal fun EditPoPriceDialog(poNumber: String, targetItems: List<InboundPostItemRequest>, activeModal: MutableState<InboundModal>, lists: InboundLists) {
    // Costs keyed by line position rather than product id, so two lines of the same product keep
    // separate values; reset per PO number.
    val itemCosts = remember(poNumber) { mutableStateMapOf<Int, String>() }
    val isSavingPoPrice = remember { mutableStateOf(false) }
    with(lists) {
        AlertDialog(
            onDismissRequest = { activeModal.value = InboundModal.None },
            title = { Text("Koreksi Harga $poNumber", fontWeight = FontWeight.Black) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // An unedited field shows the line's cost truncated to a whole number.
                    targetItems.forEachIndexed { i, item ->
                        OutlinedTextField(
                            value = itemCosts[i] ?: item.hargaModal.toLong().toString(), onValueChange = { itemCosts[i] = it },
                            label = { Text(item.productName) }, singleLine = true, modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            },
            confirmButton = {
                Button(onClick = {
                    scope.launch {
                        // Sends the position-keyed costs with the original lines; activeModal goes
                        // along so the helper can close the dialog.
                        updatePoPrice(targetItems, poNumber, viewModel, context, isSavingPoPrice, itemCosts, activeModal, scope, db, isLoadingHistory, invoiceHistoryList, pendingPoList, validationPoList, products)
                    }
                }, enabled = !isSavingPoPrice.value) { Text("Simpan Harga") }
            },
            dismissButton = { TextButton(onClick = { activeModal.value = InboundModal.None }) { Text("Batal") } }
        )
    }
}

/**
 * A message with a red confirm button and a "Batal" button; confirming runs onConfirm but does not
 * hide the dialog, so the caller must clear the state that shows it.
 */
@Composable
internal fun ConfirmDialog(message: String, confirmText: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { Text(message, fontSize = 13.sp) },
        confirmButton = {
            Button(onClick = onConfirm, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEF4444))) { Text(confirmText) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Batal") } }
    )
}

/** A master product made on the spot (its category picked from the chips or typed), then picked for the cart. */
@Composable
internal fun NewProductDialog(
    viewModel: PosViewModel,
    localCategories: MutableState<List<CategoryDto>>,
    selectedProductTarget: MutableState<ProductDto?>,
    inputCostText: MutableState<String>,
    activeModal: MutableState<InboundModal>
) {
    // Context for the validation toast; the scope launches the save.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Four label and state pairs remembered once; their order fixes which state is the name, SKU,
    // sale price and cost.
    val fields = remember { listOf("Nama Produk", "SKU / Barcode", "Harga Jual (Rp)", "Harga Modal (Rp)").map { it to mutableStateOf("") } }
    // Destructured in the same order as the labels, so reordering the labels would mix the fields
    // up.
    val (newName, newSku, newPrice, newCost) = fields.map { it.second }
    val newIsImei = remember { mutableStateOf(false) }
    val newCategory = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = { activeModal.value = InboundModal.None },
        title = { Text("Produk Baru", fontWeight = FontWeight.Black) },
        text = {
            Column(Modifier.heightIn(max = 460.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Draws a single-line field for each label and state pair.
                fields.forEach { (label, state) ->
                    OutlinedTextField(state.value, { state.value = it }, label = { Text(label) }, singleLine = true, modifier = Modifier.fillMaxWidth())
                }
                // Names from the local categories feed the chips; a chip writes to the same
                // newCategory state as the text field below.
                val names = localCategories.value.map { it.name }
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // CategoryChipsItem takes the composer itself, so it is handed over as the composable item content it is.
                    @Suppress("UNCHECKED_CAST")
                    items(names.size, itemContent = CategoryChipsItem(names, newCategory) as @Composable LazyItemScope.(Int) -> Unit)
                }
                // Free text, so a category that is not in the list can be typed.
                OutlinedTextField(newCategory.value, { newCategory.value = it }, label = { Text("Kategori") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Marks the new product as tracked by IMEI or serial number.
                    Checkbox(newIsImei.value, { newIsImei.value = it })
                    Text("Multi IMEI / SN", fontSize = 12.sp)
                }
            }
        },
        confirmButton = {
            Button(onClick = {
                if (newName.value.isBlank() || newSku.value.isBlank()) {
                    // Name and SKU are required; blank price and cost fields become 0.0.
                    Toast.makeText(context, "Nama dan SKU produk wajib diisi!", Toast.LENGTH_SHORT).show()
                } else scope.launch {
                    // Removes "." and "," before parsing, so "15.000" gives 15000.0 and text that
                    // cannot be parsed gives 0.0.
                    val amount = { s: MutableState<String> -> s.value.replace(".", "").replace(",", "").toDoubleOrNull() ?: 0.0 }
                    // The category is trimmed and uppercased, and a blank one becomes "UMUM"; " hp
                    // " becomes "HP".
                    saveNewProduct(
                        viewModel, newCategory.value.trim().ifBlank { "Umum" }.uppercase(), newSku.value.trim(), amount(newPrice), amount(newCost),
                        context, localCategories, newName, newIsImei, selectedProductTarget, inputCostText, activeModal
                    )
                }
            }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF))) { Text("Simpan Produk") }
        },
        dismissButton = { TextButton(onClick = { activeModal.value = InboundModal.None }) { Text("Batal") } }
    )
}

/** One value typed in: a new supplier's name, or a cart line's cost or quantity. */
@Composable
internal fun InputDialog(title: String, label: String, initial: String, enabled: Boolean, onClose: () -> Unit, onSave: (String) -> Unit) {
    // Keyed on the title only, so reopening with another title resets to initial, while a changed
    // initial under the same title does not.
    val value = remember(title) { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(title, fontWeight = FontWeight.Black) },
        text = { OutlinedTextField(value.value, { value.value = it }, label = { Text(label) }, singleLine = true, modifier = Modifier.fillMaxWidth()) },
        confirmButton = {
            Button(onClick = { onSave(value.value) }, enabled = enabled, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF))) { Text("Simpan") }
        },
        dismissButton = { TextButton(onClick = onClose) { Text("Batal") } }
    )
}

/** IMEIs typed one per line or taken through the scanner, which opens over this dialog. */
@Composable
internal fun ImeiEntryDialog(title: String, enabled: Boolean, onClose: () -> Unit, onSave: (List<String>) -> Unit) {
    val context = LocalContext.current
    // Keyed on the title, so the typed IMEIs reset when the dialog is reused for another line.
    val imeisText = remember(title) { mutableStateOf("") }
    val showScanner = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(title, fontWeight = FontWeight.Black) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Multi-line on purpose: splitImeis turns one IMEI per line into the list.
                OutlinedTextField(imeisText.value, { imeisText.value = it }, label = { Text("IMEI / SN (satu per baris)") }, modifier = Modifier.fillMaxWidth())
                // The scanner opens over this dialog and leaves the typed text in place.
                OutlinedButton(onClick = { showScanner.value = true }) { Text("Scan IMEI") }
            }
        },
        confirmButton = {
            Button(onClick = {
                val imeis = splitImeis(imeisText.value)
                if (imeis.isEmpty()) Toast.makeText(context, "Masukkan minimal 1 IMEI!", Toast.LENGTH_SHORT).show() else onSave(imeis)
            }, enabled = enabled, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981))) { Text("Simpan IMEI") }
        },
        dismissButton = { TextButton(onClick = onClose) { Text("Batal") } }
    )
    // Each scan re-splits the text, appends the code and joins everything one per line, so "A\nB"
    // plus a scanned "C" gives "A\nB\nC".
    if (showScanner.value) {
        ScannerStandInDialog(
            onScanned = { code -> imeisText.value = (splitImeis(imeisText.value) + code).joinToString("\n") },
            onClose = { showScanner.value = false }
        )
    }
}

/**
 * Parses the digits as a Long and formats them with Indonesian grouping, so "1250000" becomes
 * "1.250.000"; text that does not parse or overflows a Long comes back unchanged.
 */
internal fun formatThousands(digits: String): String =
    digits.toLongOrNull()?.let { NumberFormat.getNumberInstance(Locale("id", "ID")).format(it) } ?: digits
