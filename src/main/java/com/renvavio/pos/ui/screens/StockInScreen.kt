/*
 * Drives the whole goods-receiving screen from one composable that owns all state as remembered
 * Compose values, and passes that state by reference into helpers that read and write it. The
 * inbound cart is restored from SharedPreferences on first composition and written back after each
 * add, edit or removal, so an unfinished entry survives leaving the screen. On entry and on
 * Refresh, catalogue data is loaded first and the server lists second, with the freshly loaded
 * products passed in. Every dialog is selected by the single activeModal value, so at most one is
 * open at a time and each closes by setting it back to None. Posting, validation and cancellation
 * work runs in coroutines on the composition's scope.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Numbers
import androidx.compose.material.icons.filled.PriceChange
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import com.renvavio.pos.data.api.CategoryDto
import com.renvavio.pos.data.api.PendingPoDto
import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.data.api.SupplierDto
import com.renvavio.pos.data.api.ValidationPoDto
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.ui.components.AlertType
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.components.SweetAlertModal
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One preferences key shared by the restore at startup, saveInboundCartToPrefs and
 * clearInboundCartFromPrefs, so all three act on the same stored cart JSON.
 */
private const val INBOUND_CART_KEY = "inbound_cart"

/**
 * "Stock Masuk": goods received from a supplier. The owner posts them straight to stock (invoice,
 * paying account, costs); the warehouse sends a physical check that waits in "Perlu Validasi" for
 * the owner's costs. Also the posted invoices and the POs on their way.
 */
@Composable
fun StockInScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    // The context is used for Toasts, the database instance and the cart preferences file.
    val context = LocalContext.current
    // Scope tied to this composition; coroutines launched from buttons and dialogs here are
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Remembered so the instance is looked up once per composition, not on every recomposition.
    val db = remember { AppDatabase.getInstance(context) }
    val gson = remember { Gson() }
    // Indonesian grouping uses dots for thousands, so 1250000 is shown as 1.250.000; amounts are
    // passed through toLong first, dropping any fraction.
    val rupiahFormat = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    val timeFormat = remember { SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()) }
    // Read once and remembered, so a role change during the session is not seen until the screen
    // is composed again.
    val role = remember { viewModel.tokenManager.getUserRole() }
    // Owner and Admin, in any letter case, get the superuser view with costs, payment account and
    // direct posting; every other role gets the warehouse view.
    val isSuperuser = role.equals("Owner", true) || role.equals("Admin", true)
    // Private preferences file that holds only the serialized cart under INBOUND_CART_KEY.
    val inboundCartPrefs = remember { context.getSharedPreferences("inbound_cart_prefs", Context.MODE_PRIVATE) }

    // Single source of truth for which dialog is showing; the when block at the bottom renders
    // exactly the dialog this value names.
    val activeModal = remember { mutableStateOf<InboundModal>(InboundModal.None) }
    val activeTabIndex = remember { mutableStateOf(0) }
    // Passed to loadStockInData and to the invoice rows; it starts true until that load sets it.
    val isKasAktif = remember { mutableStateOf(true) }
    val liveBankAccounts = remember { mutableStateOf<List<String>>(emptyList()) }
    val selectedPaymentBank = remember { mutableStateOf("") }
    val localSuppliers = remember { mutableStateOf<List<SupplierDto>>(emptyList()) }
    val localCategories = remember { mutableStateOf<List<CategoryDto>>(emptyList()) }
    val localProducts = remember { mutableStateOf<List<ProductDto>>(emptyList()) }
    // The cart list is observable, so adding, replacing or removing a line recomposes the cart
    // rows and the totals.
    val inboundCart = remember {
        mutableStateListOf<InboundCartItem>().apply {
            // A missing key gives null and malformed JSON is swallowed by runCatching, so in
            // either case the cart simply starts empty instead of crashing.
            inboundCartPrefs.getString(INBOUND_CART_KEY, null)?.let { json ->
                runCatching { gson.fromJson<List<InboundCartItem>>(json, InboundCartItemListType().type) }.getOrNull()?.let { addAll(it) }
            }
        }
    }
    // Default invoice number is "INV" plus the moment of first composition down to the second;
    // remember keeps it stable across recompositions until the user edits it.
    val invoiceNumberInput = remember { mutableStateOf("INV" + SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(Date())) }
    // Besides being a form field, this value is compared with the validation queue to decide
    // whether the warehouse is editing a queued PO.
    val poRefNumber = remember { mutableStateOf("") }
    val inputNamaAkun = remember { mutableStateOf("") }
    val selectedSupplier = remember { mutableStateOf("") }
    val selectedProductTarget = remember { mutableStateOf<ProductDto?>(null) }
    val inputCostText = remember { mutableStateOf("") }
    val inputQtyText = remember { mutableStateOf("1") }
    val inputImeisText = remember { mutableStateOf("") }
    val quickNewSupName = remember { mutableStateOf("") }
    // True while a quick supplier save is in flight; it disables the confirm button of the
    // new-supplier dialog.
    val isQuickSavingSup = remember { mutableStateOf(false) }
    val invoiceHistoryList = remember { mutableStateListOf<InboundInvoice>() }
    val pendingPoList = remember { mutableStateListOf<PendingPoDto>() }
    val validationPoList = remember { mutableStateListOf<ValidationPoDto>() }
    val isLoadingHistory = remember { mutableStateOf(false) }
    // Disables the footer's post button while a post or save is running, so one tap cannot be sent
    // twice.
    val isPostingInbound = remember { mutableStateOf(false) }
    // Title and message of the success alert; any non-null pair shows the alert and pressing OK
    // sets it back to null.
    val sweetAlertData = remember { mutableStateOf<Pair<String, String>?>(null) }

    // Keyed on Unit, so it runs once when the screen enters composition. The refresh receives
    // localProducts.value only after loadStockInData has returned, so it reads whatever product
    // list that load left there.
    LaunchedEffect(Unit) {
        loadStockInData(viewModel, isKasAktif, rupiahFormat, liveBankAccounts, selectedPaymentBank, localSuppliers, localCategories, localProducts)
        refreshInboundData(viewModel, scope, db, context, isLoadingHistory, invoiceHistoryList, pendingPoList, validationPoList, localProducts.value)
    }

    // Both totals are recomputed from the cart on each recomposition; lines of 2 × 100000 and 3 ×
    // 50000 give 5 units and 350000.0.
    val totalUnit = inboundCart.sumOf { it.qty }
    val totalBiaya = inboundCart.sumOf { it.qty * it.cost }
    // The warehouse loaded a PO from its validation queue ("Edit di Form"): its changes replace the queued PO.
    val isEditingQueuedPo = !isSuperuser && validationPoList.any { it.poNumber == poRefNumber.value }
    // IMEI goods that came without their IMEIs (a PO received) are given them first, a line at a time.
    fun postingStep(): InboundModal = inboundCart.indexOfFirst { it.isImei && it.imeis.size != it.qty }
        .let { i -> if (i < 0) InboundModal.ConfirmPosting else InboundModal.ValidateImei(i, inboundCart[i]) }
    // Replaces a line by position and persists right away, so the stored cart never lags behind
    // what the screen shows.
    fun updateCartLine(index: Int, line: InboundCartItem) {
        inboundCart[index] = line
        saveInboundCartToPrefs(inboundCartPrefs, gson, inboundCart)
    }
    // Tab titles carry the current list sizes, so the counters change as soon as a refresh refills
    // the lists.
    val tabs = listOf("Input Barang", "Riwayat", "Perlu Validasi (${validationPoList.size})", "PO Perjalanan (${pendingPoList.size})")

    Scaffold(
        containerColor = LightBg,
        topBar = {
            PosTopAppBar(
                title = "Stock Masuk",
                subtitle = "Stok / Penerimaan Barang",
                icon = Icons.Filled.Download,
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout
            ) {
                // Re-runs the same two loads as the first composition, in the same order, inside
                // one coroutine.
                IconButton(onClick = {
                    scope.launch {
                        loadStockInData(viewModel, isKasAktif, rupiahFormat, liveBankAccounts, selectedPaymentBank, localSuppliers, localCategories, localProducts)
                        refreshInboundData(viewModel, scope, db, context, isLoadingHistory, invoiceHistoryList, pendingPoList, validationPoList, localProducts.value)
                    }
                }) { Icon(Icons.Filled.Refresh, contentDescription = "Refresh", tint = Color(0xFF475569)) }
            }
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Switching tabs only changes the index; all lists stay in memory and are not
            // reloaded.
            TabRow(selectedTabIndex = activeTabIndex.value, containerColor = Color.White, contentColor = Color(0xFF0066FF)) {
                tabs.forEachIndexed { i, title ->
                    Tab(selected = activeTabIndex.value == i, onClick = { activeTabIndex.value = i }) {
                        Text(title, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 10.dp))
                    }
                }
            }
            // Each tab opens at its top rather than at the scroll offset of the one before.
            key(activeTabIndex.value) { LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Tab 0 is the entry form and cart, 1 the posted invoices, 2 the validation queue,
                // and any other index the POs on their way.
                when (activeTabIndex.value) {
                    0 -> {
                        // The header card edits its state objects directly; nothing is validated
                        // until posting.
                        item {
                            InboundFormCard(
                                isSuperuser, invoiceNumberInput, poRefNumber, inputNamaAkun, selectedSupplier, selectedPaymentBank,
                                activeModal
                            )
                        }
                        // Opens the product picker; picking a product sets selectedProductTarget,
                        // which makes the entry card below appear.
                        item {
                            OutlinedButton(
                                onClick = { activeModal.value = InboundModal.SelectProduct },
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(10.dp)
                            ) { Text("+ Tambah Barang", fontWeight = FontWeight.Bold, color = Color(0xFF0066FF)) }
                        }
                        // The entry card exists only while a product is picked; a successful add
                        // clears the pick and removes the card again.
                        selectedProductTarget.value?.let { prod ->
                            item {
                                InboundLineEntry(
                                    prod, isSuperuser, inputQtyText, inputCostText, inputImeisText, activeModal, context
                                ) {
                                    // For an IMEI product the quantity is the number of IMEIs
                                    // entered, not the Qty field, so "111\n222, 333" gives qty 3.
                                    val imeis = splitImeis(inputImeisText.value)
                                    // A Qty that is not a whole number parses to 0 and is refused
                                    // by the check below.
                                    val qty = if (prod.isImeiTracked) imeis.size else inputQtyText.value.toIntOrNull() ?: 0
                                    // Lines with zero quantity never reach the cart; the picked
                                    // product and the typed text stay so the user can correct
                                    // them.
                                    if (qty < 1) {
                                        Toast.makeText(context, if (prod.isImeiTracked) "Masukkan minimal 1 IMEI!" else "Qty minimal 1!", Toast.LENGTH_SHORT).show()
                                    } else {
                                        // Cost text loses dots and commas before parsing, so
                                        // "1.250.000" becomes 1250000.0; any text that still does
                                        // not parse is stored as 0.0.
                                        inboundCart.add(
                                            InboundCartItem(
                                                productId = prod.id, sku = prod.barcode, name = prod.name, qty = qty,
                                                cost = inputCostText.value.replace(".", "").replace(",", "").toDoubleOrNull() ?: 0.0,
                                                isImei = prod.isImeiTracked, imeis = imeis.toMutableList()
                                            )
                                        )
                                        // Persisted at once, so an app restart restores the cart
                                        // with this line.
                                        saveInboundCartToPrefs(inboundCartPrefs, gson, inboundCart)
                                        // Clearing the pick hides the entry card; the fields are
                                        // reset so the next product starts from Qty 1 with empty
                                        // cost and IMEIs.
                                        selectedProductTarget.value = null
                                        inputQtyText.value = "1"
                                        inputCostText.value = ""
                                        inputImeisText.value = ""
                                    }
                                }
                            }
                        }
                        item {
                            // The header count is the number of lines, not units; the unit total
                            // is shown in the footer.
                            Text("KERANJANG BARANG MASUK (${inboundCart.size})", color = Color(0xFF64748B), fontSize = 10.5.sp, fontWeight = FontWeight.Bold)
                        }
                        // Empty-cart hint; the footer is still shown, and pressing it with an
                        // empty cart only shows a Toast.
                        if (inboundCart.isEmpty()) {
                            item { Text("Belum ada barang. Tekan \"Tambah Barang\".", color = Color(0xFF94A3B8), fontSize = 12.sp) }
                        }
                        // Rows are keyed by each line's id, so Compose keeps each row's identity
                        // when earlier lines are removed.
                        items(inboundCart.size, key = { inboundCart[it].id }) { index ->
                            val line = inboundCart[index]
                            // The edit dialogs capture the row's index and line as they are at the
                            // tap; the later update writes back to that same index.
                            InboundCartLine(line, isSuperuser, rupiahFormat, { activeModal.value = InboundModal.EditCartQty(index, line) }, { activeModal.value = InboundModal.EditCartPrice(index, line) }) {
                                // Removal is by equality, so the first line equal to this one is
                                // the one removed; the change is persisted right away.
                                inboundCart.remove(line)
                                saveInboundCartToPrefs(inboundCartPrefs, gson, inboundCart)
                            }
                        }
                        item {
                            // The cart is also emptied from prefs by the posting helpers, not
                            // here.
                            InboundCartFooter(isSuperuser, totalUnit, totalBiaya, rupiahFormat, isPostingInbound.value, isEditingQueuedPo) {
                                // Checks run in order: an empty cart is refused first, then a
                                // superuser without a supplier, then the queued-PO case; only
                                // otherwise does the posting flow start.
                                when {
                                    inboundCart.isEmpty() -> Toast.makeText(context, "Keranjang barang masuk masih kosong!", Toast.LENGTH_SHORT).show()
                                    // Only superusers must pick a supplier; the warehouse may send
                                    // without one, and the confirm dialog then shows "Bebas".
                                    isSuperuser && selectedSupplier.value.isBlank() ->
                                        Toast.makeText(context, "Pilih supplier terlebih dahulu!", Toast.LENGTH_SHORT).show()
                                    // A warehouse user editing a PO already in the validation
                                    // queue saves changes to that PO instead of going through the
                                    // confirmation dialog.
                                    isEditingQueuedPo -> scope.launch {
                                        saveInboundChanges(
                                            inboundCart, viewModel, context, isPostingInbound, poRefNumber, selectedSupplier, inputNamaAkun, inboundCartPrefs,
                                            activeTabIndex, scope, db, isLoadingHistory, invoiceHistoryList, pendingPoList, validationPoList, localProducts.value, sweetAlertData
                                        )
                                    }
                                    else -> activeModal.value = postingStep()
                                }
                            }
                        }
                    }
                    // Invoice history tab; the loading line and the empty hint are separate, so an
                    // empty list shows no hint while a load is running.
                    1 -> {
                        if (isLoadingHistory.value) item { Text("Memuat riwayat...", color = Color(0xFF64748B), fontSize = 12.sp) }
                        if (invoiceHistoryList.isEmpty() && !isLoadingHistory.value) {
                            item { Text("Belum ada invoice barang masuk.", color = Color(0xFF94A3B8), fontSize = 12.sp) }
                        }
                        // One row renderer is built per composition of the tab and shared by every
                        // index.
                        val invoiceItem = StockInInvoiceItem(invoiceHistoryList, activeModal, isKasAktif, isSuperuser, rupiahFormat)
                        // Invoices are keyed by invoice number, so two entries with the same
                        // number from the server would share one key.
                        items(
                            count = invoiceHistoryList.size,
                            key = StockInItemKey({ it.invoiceNumber }, invoiceHistoryList)::invoke,
                            contentType = StockInItemContentType({ "invoice" }, invoiceHistoryList)::invoke
                        ) { index -> invoiceItem(this, index) }
                    }
                    // Queue of warehouse checks waiting for the owner's costs; each row gets the
                    // cart and form state so its action can load the PO into the Input Barang
                    // form.
                    2 -> {
                        if (validationPoList.isEmpty()) item { Text("Tidak ada PO yang perlu divalidasi.", color = Color(0xFF94A3B8), fontSize = 12.sp) }
                        val validationItem = StockInValidationItem(
                            validationPoList, isSuperuser, gson, inboundCartPrefs, context, activeModal, inboundCart, poRefNumber,
                            selectedSupplier, inputNamaAkun, selectedPaymentBank, invoiceNumberInput, activeTabIndex
                        )
                        // Rows are keyed by PO number, so each queued PO keeps its row identity
                        // across refreshes.
                        items(
                            count = validationPoList.size,
                            key = StockInValidationKey({ _, po -> po.poNumber }, validationPoList)::invoke,
                            contentType = StockInValidationContentType(validationPoList)::invoke
                        ) { index -> validationItem(this, index) }
                    }
                    else -> {
                        // POs on their way; each row gets the cart and form state, along with the
                        // tab index and modal, for its actions.
                        if (pendingPoList.isEmpty()) item { Text("Tidak ada PO dalam perjalanan.", color = Color(0xFF94A3B8), fontSize = 12.sp) }
                        val pendingItem = StockInPendingPoItem(
                            pendingPoList, isSuperuser, rupiahFormat, context, inboundCart, poRefNumber, selectedSupplier,
                            inputNamaAkun, activeTabIndex, activeModal
                        )
                        // Keyed by PO number, like the validation tab.
                        items(
                            count = pendingPoList.size,
                            key = StockInPendingPoKey({ _, po -> po.poNumber }, pendingPoList)::invoke,
                            contentType = StockInPendingPoContentType(pendingPoList)::invoke
                        ) { index -> pendingItem(this, index) }
                    }
                }
            } }
        }
    }

    // Bundles the refresh arguments so the dialogs below can reload the server lists after they
    // change something.
    val lists = InboundLists(viewModel, scope, db, context, isLoadingHistory, invoiceHistoryList, pendingPoList, validationPoList, localProducts.value)
    // Every dialog closes the same way, by setting the modal back to None.
    val close = { activeModal.value = InboundModal.None }
    // Only the one dialog named by activeModal is composed; changing the value swaps or removes it
    // on the next recomposition.
    when (val modal = activeModal.value) {
        // The first entry leads to the new-product dialog; picking a row goes through
        // StockInProductItemContent, which also receives the cost field and the modal.
        InboundModal.SelectProduct -> PickerDialog("Pilih Produk", close) {
            // Read once per composition of the dialog, so a reload of localProducts shows on the
            // next recomposition.
            val products = localProducts.value
            item {
                TextButton(onClick = { activeModal.value = InboundModal.AddProduct }) { Text("+ Produk Baru", fontWeight = FontWeight.Bold) }
            }
            val row = StockInProductItemContent(products, selectedProductTarget, inputCostText, activeModal, isSuperuser)
            items(products.size, key = StockInProductKey({ it.id }, products)::invoke, contentType = StockInProductContentType({ "product" }, products)::invoke) { row(it) }
        }
        InboundModal.SelectSupplier -> PickerDialog("Pilih Supplier", close) {
            val suppliers = localSuppliers.value
            val row = StockInSupplierItemContent(suppliers, selectedSupplier, activeModal)
            item {
                TextButton(onClick = { activeModal.value = InboundModal.AddSupplier }) { Text("+ Supplier Baru", fontWeight = FontWeight.Bold) }
            }
            // The key joins a "sup-" prefix, the id and the supplier name, so rows stay distinct
            // even if two suppliers share an id but differ in name.
            items(suppliers.size, key = { "sup-" + suppliers[it].id + suppliers[it].namaSupplier }) { row(it) }
        }
        // The confirm button is disabled while a save is running; names that are blank after
        // trimming are ignored, and the dialog stays open.
        InboundModal.AddSupplier -> InputDialog("Supplier Baru", "Nama Supplier", quickNewSupName.value, !isQuickSavingSup.value, close) { name ->
            val trimmed = name.trim()
            if (trimmed.isNotEmpty()) scope.launch {
                saveQuickSupplier(trimmed, viewModel, context, isQuickSavingSup, localSuppliers, selectedSupplier, quickNewSupName, activeModal)
            }
        }
        is InboundModal.EditCartPrice -> InputDialog("Ubah Harga · ${modal.item.name}", "Harga Modal (Rp)", modal.item.cost.toLong().toString(), true, close) { text ->
            updateCartLine(modal.index, modal.item.copy(cost = text.replace(".", "").replace(",", "").toDoubleOrNull() ?: 0.0))
            // Closes after every save, since any text yields some cost.
            close()
        }
        is InboundModal.EditCartQty -> InputDialog("Ubah Qty · ${modal.item.name}", "Qty", modal.item.qty.toString(), true, close) { text ->
            val qty = text.toIntOrNull() ?: 0
            if (qty < 1) {
                Toast.makeText(context, "Qty minimal 1!", Toast.LENGTH_SHORT).show()
            } else {
                // Qty is edited only for non-IMEI lines, because the cart row hides this button
                // when the line tracks IMEIs.
                updateCartLine(modal.index, modal.item.copy(qty = qty))
                close()
            }
        }
        is InboundModal.ValidateImei -> ImeiEntryDialog("IMEI ${modal.item.name} (${modal.item.qty} pcs)", true, close) { imeis ->
            updateCartLine(modal.index, modal.item.copy(qty = imeis.size, imeis = imeis.toMutableList()))
            activeModal.value = postingStep()
        }
        // Bank choices come from loadStockInData; the pick sets selectedPaymentBank, which the
        // form card shows.
        InboundModal.SelectPaymentBank -> PickerDialog("Sumber Dana Pembayaran", close) {
            val banks = liveBankAccounts.value
            val row = StockInPaymentBankItemContent(banks, selectedPaymentBank, activeModal)
            items(banks.size, key = StockInPaymentBankKey({ it }, banks)::invoke, contentType = StockInPaymentBankContentType({ "bank" }, banks)::invoke) { row(it) }
        }
        // The text shows the total cost and the paying account only to superusers; for the
        // warehouse it is a physical-check send.
        InboundModal.ConfirmPosting -> AlertDialog(
            onDismissRequest = { activeModal.value = InboundModal.None },
            title = { Text(if (isSuperuser) "Posting ke Stok?" else "Kirim Cek Fisik?", fontWeight = FontWeight.Black) },
            text = {
                Text(
                    "${invoiceNumberInput.value} · ${selectedSupplier.value.ifBlank { "Bebas" }}\n$totalUnit unit" +
                        if (isSuperuser) " · Rp ${rupiahFormat.format(totalBiaya.toLong())}\nDibayar dari: ${selectedPaymentBank.value}" else ""
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        val cartSnapshot = inboundCart.toList()
                        scope.launch {
                            // The form and cart state is passed in along with the lists, so the
                            // helper can reset the entry, clear the stored cart and refresh the
                            // tabs after posting.
                            postStockIn(
                                isSuperuser, viewModel, invoiceNumberInput.value, selectedSupplier.value, inputNamaAkun.value,
                                selectedPaymentBank.value, totalBiaya, cartSnapshot, invoiceHistoryList, timeFormat, inboundCart,
                                totalUnit, context, isPostingInbound, activeModal, poRefNumber, db, inboundCartPrefs,
                                invoiceNumberInput, inputNamaAkun, selectedSupplier, scope, isLoadingHistory, pendingPoList,
                                validationPoList, localProducts.value, sweetAlertData, activeTabIndex
                            )
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981))
                ) { Text(if (isSuperuser) "Ya, Posting" else "Ya, Kirim") }
            },
            dismissButton = { TextButton(onClick = { activeModal.value = InboundModal.None }) { Text("Batal") } }
        )
        is InboundModal.DeleteInvoiceConfirm -> AlertDialog(
            onDismissRequest = { activeModal.value = InboundModal.None },
            title = { Text("Tarik Invoice?", fontWeight = FontWeight.Black) },
            text = { Text("Invoice ${modal.invoice.invoiceNumber} dibatalkan: stok barangnya dikurangi kembali dan kas dikembalikan ke ${modal.invoice.paymentMethod.ifBlank { "akun pembayar" }}.") },
            confirmButton = {
                Button(
                    onClick = {
                        scope.launch {
                            // The dialog text states the outcome: the invoice's stock is taken
                            // back out and the money returns to the paying account, or to "akun
                            // pembayar" when no method is stored.
                            deleteInvoice(modal.invoice, viewModel, context, activeModal, scope, db, isLoadingHistory, invoiceHistoryList, pendingPoList, validationPoList, localProducts.value)
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEF4444))
                ) { Text("Ya, Tarik") }
            },
            dismissButton = { TextButton(onClick = { activeModal.value = InboundModal.None }) { Text("Batal") } }
        )
        is InboundModal.DetailInvoice -> InvoiceDetailDialog(modal.invoice, isSuperuser, activeModal, lists, localSuppliers, liveBankAccounts.value, timeFormat)
        is InboundModal.AddLiveItemInvoice -> invoiceHistoryList.find { it.invoiceNumber == modal.invoiceNumber }?.let {
            // The invoice is looked up again by number, so if a refresh has dropped it no dialog
            // is drawn even though the modal is still set.
            AddLateItemDialog(it, isSuperuser, activeModal, lists)
        }
        is InboundModal.ValidatingPo ->
            ValidatePoDialog(modal.po, liveBankAccounts.value, selectedPaymentBank.value, activeModal, lists, sweetAlertData)
        is InboundModal.EditHargaPo -> EditPoPriceDialog(modal.poNumber, modal.items, activeModal, lists)
        is InboundModal.DeletePoConfirm -> ConfirmDialog("Batalkan & hapus PO ${modal.poNumber}?", "Ya, Hapus", { activeModal.value = InboundModal.None }) {
            scope.launch {
                // Cancelling a PO gets the same refresh arguments so the PO lists can be reloaded
                // afterwards.
                cancelPoDraft(modal.poNumber, viewModel, context, activeModal, scope, db, isLoadingHistory, invoiceHistoryList, pendingPoList, validationPoList, localProducts.value)
            }
        }
        // The new-product dialog gets the picked-product and cost state, so it can fill the entry
        // card the way picking from the list does.
        InboundModal.AddProduct -> NewProductDialog(viewModel, localCategories, selectedProductTarget, inputCostText, activeModal)
        is InboundModal.CameraScanner -> ScannerStandInDialog(onScanned = modal.onScanned, onClose = { activeModal.value = InboundModal.None })
        InboundModal.None -> {}
    }

    // Drawn after the modal block, so it appears above whichever dialog is open.
    sweetAlertData.value?.let { (title, message) ->
        SweetAlertModal(AlertType.SUCCESS, title, message, "OK") { sweetAlertData.value = null }
    }
}

/** Number, supplier, the orderer and the paying account of the inbound being entered. */
@Composable
private fun InboundFormCard(
    isSuperuser: Boolean,
    invoiceNumberInput: MutableState<String>,
    poRefNumber: MutableState<String>,
    inputNamaAkun: MutableState<String>,
    selectedSupplier: MutableState<String>,
    selectedPaymentBank: MutableState<String>,
    activeModal: MutableState<InboundModal>
) {
    // Fields write straight into the screen's state; nothing here checks their contents.
    Surface(
        modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = Color.White,
        border = BorderStroke(1.dp, Color(0xFFE2E8F0)), shadowElevation = 1.dp
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = invoiceNumberInput.value, onValueChange = { invoiceNumberInput.value = it },
                label = { Text("No. Invoice") }, singleLine = true, modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = poRefNumber.value, onValueChange = { poRefNumber.value = it },
                label = { Text("No. PO (opsional)") }, singleLine = true, modifier = Modifier.fillMaxWidth()
            )
            // Shows "Pilih Supplier" while no supplier is chosen; the tap opens the supplier
            // picker through the shared modal.
            PickerField("Supplier", selectedSupplier.value.ifBlank { "Pilih Supplier" }) { activeModal.value = InboundModal.SelectSupplier }
            OutlinedTextField(
                value = inputNamaAkun.value, onValueChange = { inputNamaAkun.value = it },
                label = { Text("Akun Order / Sales") }, singleLine = true, modifier = Modifier.fillMaxWidth()
            )
            // The paying account is chosen only in the superuser view, because the warehouse does
            // not pay for goods.
            if (isSuperuser) {
                PickerField("Sumber Dana", selectedPaymentBank.value.ifBlank { "Pilih Akun" }) { activeModal.value = InboundModal.SelectPaymentBank }
            }
        }
    }
}

/**
 * A read-only field that looks like a text input but only reports taps; the caller opens whatever
 * picker it needs.
 */
@Composable
internal fun PickerField(label: String, value: String, onClick: () -> Unit) {
    Surface(
        onClick = onClick, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), color = Color(0xFFF8FAFC),
        border = BorderStroke(1.dp, Color(0xFFCBD5E1))
    ) {
        Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
            Text(label, color = Color(0xFF64748B), fontSize = 10.sp)
            Text(value, color = Color(0xFF0F172A), fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** The picked product's quantity, cost and IMEIs (one per line, or scanned), before it joins the cart. */
@Composable
private fun InboundLineEntry(
    prod: ProductDto,
    isSuperuser: Boolean,
    inputQtyText: MutableState<String>,
    inputCostText: MutableState<String>,
    inputImeisText: MutableState<String>,
    activeModal: MutableState<InboundModal>,
    context: Context,
    onAdd: () -> Unit
) {
    // Blue border marks the line still being entered, apart from the lines already in the cart.
    Surface(
        modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = Color.White,
        border = BorderStroke(1.dp, Color(0xFF0066FF))
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            ProductRowContent(prod, isSuperuser)
            // IMEI products take a list of IMEIs in place of a quantity; the quantity is derived
            // from that list when the line is added.
            if (prod.isImeiTracked) {
                OutlinedTextField(
                    value = inputImeisText.value, onValueChange = { inputImeisText.value = it },
                    label = { Text("IMEI / SN (satu per baris)") }, modifier = Modifier.fillMaxWidth()
                )
                OutlinedButton(onClick = {
                    activeModal.value = InboundModal.CameraScanner { code ->
                        inputImeisText.value = (splitImeis(inputImeisText.value) + code.trim()).joinToString("\n")
                        Toast.makeText(context, "IMEI $code ditambahkan", Toast.LENGTH_SHORT).show()
                    }
                }) { Text("Scan IMEI") }
            } else {
                OutlinedTextField(
                    value = inputQtyText.value, onValueChange = { inputQtyText.value = it },
                    label = { Text("Qty") }, singleLine = true, modifier = Modifier.fillMaxWidth()
                )
            }
            // The cost is entered only in the superuser view; the warehouse adds lines with
            // whatever cost text is already set.
            if (isSuperuser) {
                OutlinedTextField(
                    value = inputCostText.value, onValueChange = { inputCostText.value = it },
                    label = { Text("Harga Modal (Rp)") }, singleLine = true, modifier = Modifier.fillMaxWidth()
                )
            }
            // Validation and clearing happen in the caller's onAdd, not here.
            Button(
                onClick = onAdd, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF))
            ) { Text("Masukkan ke Keranjang", fontWeight = FontWeight.Bold) }
        }
    }
}

/**
 * One cart row; its buttons only report taps, while the dialogs and removal belong to the screen.
 */
@Composable
private fun InboundCartLine(line: InboundCartItem, isSuperuser: Boolean, rupiahFormat: NumberFormat, onEditQty: () -> Unit, onEditPrice: () -> Unit, onRemove: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), color = Color.White,
        border = BorderStroke(1.dp, Color(0xFFE2E8F0))
    ) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(line.name, color = Color(0xFF0F172A), fontSize = 12.5.sp, fontWeight = FontWeight.Black)
                // Cost is shown only in the superuser view and cut to whole rupiah for display.
                Text(
                    "${line.qty} pcs" + if (isSuperuser) " × Rp ${rupiahFormat.format(line.cost.toLong())}" else "",
                    color = Color(0xFF475569), fontSize = 11.sp
                )
                // IMEIs are listed in monospace so each digit stays aligned and easy to check.
                if (line.imeis.isNotEmpty()) {
                    Text(line.imeis.joinToString(", "), color = Color(0xFF64748B), fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                }
            }
            // An IMEI line counts its IMEIs; the warehouse sees no costs.
            if (!line.isImei) IconButton(onClick = onEditQty) { Icon(Icons.Filled.Numbers, contentDescription = "Ubah Qty ${line.name}", tint = Color(0xFF0066FF)) }
            // Price editing is offered only to superusers, matching the hidden cost text.
            if (isSuperuser) IconButton(onClick = onEditPrice) { Icon(Icons.Filled.PriceChange, contentDescription = "Ubah Harga ${line.name}", tint = Color(0xFF0066FF)) }
            // Removal is offered to every role.
            IconButton(onClick = onRemove) { Icon(Icons.Filled.Delete, contentDescription = "Hapus ${line.name}", tint = Color(0xFFEF4444)) }
        }
    }
}

/**
 * Totals row and the main action of the entry tab.
 */
@Composable
private fun InboundCartFooter(
    isSuperuser: Boolean,
    totalUnit: Int,
    totalBiaya: Double,
    rupiahFormat: NumberFormat,
    isPosting: Boolean,
    isEditingQueuedPo: Boolean,
    onPost: () -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("$totalUnit Unit", color = Color(0xFF475569), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            // The warehouse sees a restricted-access label in place of the total cost.
            Text(
                if (isSuperuser) "Total Rp ${rupiahFormat.format(totalBiaya.toLong())}" else "🔒 Akses Terbatas",
                color = Color(0xFF0F172A), fontSize = 14.sp, fontWeight = FontWeight.Black
            )
        }
        // The label follows the role and mode: Posting ke Stok for superusers, Simpan Perubahan
        // while the warehouse edits a queued PO, and Kirim Cek Fisik otherwise.
        Button(
            onClick = onPost, enabled = !isPosting, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981))
        ) { Text(if (isSuperuser) "Posting ke Stok" else if (isEditingQueuedPo) "Simpan Perubahan" else "Kirim Cek Fisik", fontWeight = FontWeight.Bold) }
    }
}

/** A list picker for the bank, supplier or product rows. */
@Composable
internal fun PickerDialog(
    title: String,
    onClose: () -> Unit,
    content: androidx.compose.foundation.lazy.LazyListScope.() -> Unit
) {
    // The list is capped at 420dp so long product lists scroll inside the dialog; dismissing and
    // Tutup both call onClose.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(title, fontWeight = FontWeight.Black) },
        text = {
            LazyColumn(Modifier.heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(6.dp), content = content)
        },
        confirmButton = { TextButton(onClick = onClose) { Text("Tutup") } }
    )
}

/**
 * Newlines and commas both separate entries, and blanks are dropped after trimming, so " 111
 * ,\n\n222" gives ["111", "222"]; duplicate entries are kept.
 */
internal fun splitImeis(text: String): List<String> = text.split("\n", ",").map { it.trim() }.filter { it.isNotEmpty() }

/** The cart outlives the screen (and the app) until it is posted. */
internal fun saveInboundCartToPrefs(prefs: SharedPreferences, gson: Gson, cart: List<InboundCartItem>) {
    // apply writes asynchronously, so the caller is not blocked; the whole cart is serialized
    // again on each call.
    prefs.edit().putString(INBOUND_CART_KEY, gson.toJson(cart)).apply()
}

/**
 * Deletes only the stored cart; the in-memory list is left as it is.
 */
internal fun clearInboundCartFromPrefs(prefs: SharedPreferences) {
    // Removing the key makes the next restore find null and start with an empty cart.
    prefs.edit().remove(INBOUND_CART_KEY).apply()
}

/** Reloads the posted invoices, the POs on their way and those awaiting validation from the server. */
internal fun refreshInboundData(
    viewModel: PosViewModel?,
    scope: CoroutineScope,
    db: AppDatabase,
    context: Context,
    isLoadingHistory: MutableState<Boolean>,
    invoiceHistoryList: SnapshotStateList<InboundInvoice>,
    pendingPoList: SnapshotStateList<PendingPoDto>,
    validationPoList: SnapshotStateList<ValidationPoDto>,
    products: List<ProductDto>
) {
    // With no view model nothing is loaded, and the loading flag is left unchanged.
    if (viewModel == null) return
    // Runs in its own coroutine, so the caller returns at once, before the lists are filled.
    scope.launch {
        // The loading flag shows the history tab's loading line for the whole request.
        isLoadingHistory.value = true
        // On success all three lists are cleared and refilled from one response; on failure a
        // Toast is shown and the old contents are kept.
        viewModel.repository.getInboundHistory()
            .onSuccess { history ->
                invoiceHistoryList.clear()
                // Server orders become invoice entries whose items use the same line type as the
                // cart.
                invoiceHistoryList.addAll(history.orders.map { order ->
                    InboundInvoice(
                        invoiceNumber = order.invoiceNumber,
                        tanggal = order.createdAt,
                        supplierName = order.supplierName,
                        namaAkun = order.akunOrder,
                        paymentMethod = order.paymentSource,
                        totalAmount = order.totalModal,
                        items = order.items.map {
                            // A line counts as IMEI-tracked if the server marks it so, or if the
                            // locally loaded product with the same id is IMEI-tracked; with an
                            // empty product list only the server flag counts.
                            InboundCartItem(
                                productId = it.productId, sku = it.sku, name = it.productName, qty = it.qty, cost = it.hargaModal,
                                isImei = it.isImei || products.any { p -> p.id == it.productId && p.isImeiTracked },
                                imeis = it.imeis.toMutableList()
                            )
                        }.toMutableList()
                    )
                })
                // Both PO lists are replaced wholesale, so POs the server no longer returns drop
                // out of their tabs.
                pendingPoList.clear()
                pendingPoList.addAll(history.pendingPos)
                validationPoList.clear()
                validationPoList.addAll(history.validationPos)
            }
            .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat riwayat barang masuk", Toast.LENGTH_SHORT).show() }
        // Reset after either outcome, because onSuccess and onFailure both return before this
        // line.
        isLoadingHistory.value = false
    }
}
