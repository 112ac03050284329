/*
 * Builds the cashier screen from PosViewModel's state flows. Products, categories, the search
 * query, the cart, the total, drafts and errors are collected as Compose state, and every
 * recomposition filters the products by category and query before handing them to the grid. Grid
 * taps and the keyboard's Done both go through AddToCartAction, which receives the out-of-stock
 * flag, the IMEI flag and the picker state. Four remembered flags decide which overlay is drawn
 * after the main column: the IMEI picker, the payment sheet, the drafts modal or the receipt. A
 * scanned barcode arrives as a parameter and is handed back through onBarcodeConsumed once the
 * view model has taken it.
 */
package com.renvavio.pos.ui.screens

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.ui.components.ProfileDropdownAvatar
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import java.util.Locale

/**
 * The cashier: search (name, barcode or IMEI), category filter, the product grid with stock less
 * what is in the cart, the side cart, the cart sheet for payment, drafts and the last receipt.
 */
@Composable
fun POSCatalogScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onOpenScanner: () -> Unit = {},
    scannedBarcode: String? = null,
    onBarcodeConsumed: () -> Unit = {},
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {},
) {
    // Used by the toasts and by the receipt dialog's activity launch.
    val context = LocalContext.current
    val products by viewModel.products.collectAsState()
    val categories = viewModel.categories.collectAsState().value
    val selectedCategoryId by viewModel.selectedCategoryId.collectAsState()
    val query by viewModel.searchQuery.collectAsState()
    // Kept as a State rather than a delegate, so lambdas such as the keyboard's onDone read
    // cartState.value when they run instead of a list captured at composition.
    val cartState = viewModel.cart.collectAsState()
    val total by viewModel.totalAmount.collectAsState()
    val serverDrafts by viewModel.serverDrafts.collectAsState()
    val localDrafts by viewModel.draftTransactions.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    // The role match ignores case, so "gudang" and "GUDANG" both count. The flag goes to the grid,
    // the side cart and the sheet, and the side cart uses it to blank the total.
    val isGudang = viewModel.tokenManager.userRole.equals("Gudang", ignoreCase = true)
    // Remembered so that one formatter serves every recomposition. The Indonesian locale groups
    // thousands with dots, so 1500000 is shown as 1.500.000.
    val rupiahFormat = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    // A non-null product means the IMEI picker is open for it. It is cleared on dismiss or after
    // an IMEI is picked.
    val showImeiPickerProduct = remember { mutableStateOf<ProductDto?>(null) }
    val showCart = remember { mutableStateOf(false) }
    val showDrafts = remember { mutableStateOf(false) }
    val showReceipt = remember { mutableStateOf(false) }

    // Keyed on the code, so each new code is handled once. Calling onBarcodeConsumed lets the
    // caller reset it to null, so scanning the same code twice in a row changes the key again.
    LaunchedEffect(scannedBarcode) {
        if (scannedBarcode != null) {
            viewModel.onBarcodeScanned(scannedBarcode)
            onBarcodeConsumed()
        }
    }
    // Keyed on the message, so each new message toasts once. The same text repeated without an
    // intervening change does not toast again.
    LaunchedEffect(errorMessage) {
        errorMessage?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
    }

    // The query is trimmed first, so " 3567 " matches the same products as "3567".
    val q = query.trim()
    // A null category keeps every product. Names match ignoring case, while barcodes and IMEIs are
    // case-sensitive substring matches. The list is typed List<Any?> because the grid helpers take
    // it in that form and cast entries back to ProductDto.
    val filtered: List<Any?> = products.filter { p ->
        (selectedCategoryId == null || p.categoryId == selectedCategoryId) &&
            (q.isEmpty() || p.name.contains(q, ignoreCase = true) || p.barcode.contains(q) || p.imeiList.any { it.contains(q) })
    }

    Column(modifier = Modifier.fillMaxSize().background(LightBg)) {
        Row(
            modifier = Modifier.fillMaxWidth().background(Color(0xFF0F172A)).padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onOpenDrawer, content = ComposableSingletonsPOSCatalogScreen.menuIcon)
            Text("Kasir POS", modifier = Modifier.weight(1f), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Black)
            ProfileDropdownAvatar(viewModel = viewModel, onNavigateToProfile = onNavigateToProfile, onLogout = onLogout, avatarSize = 32.dp)
        }
        Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The field shows the view model's query flow, so typed text appears only once
            // onSearchQueryChanged has updated that flow.
            OutlinedTextField(
                value = query,
                onValueChange = { viewModel.onSearchQueryChanged(it) },
                modifier = Modifier.weight(1f),
                placeholder = ComposableSingletonsPOSCatalogScreen.searchPlaceholder,
                leadingIcon = ComposableSingletonsPOSCatalogScreen.searchScannerIcon,
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                // A keyboard-wedge scanner types the code and Enter: one match goes to the cart.
                keyboardActions = KeyboardActions(onDone = {
                    val only = filtered.singleOrNull() as? ProductDto
                    if (only != null) {
                        // Counts the units of this product already in the cart. For example, stock
                        // 3 with 3 in the cart gives 3 - 3 = 0, so the first argument is true.
                        val inCart = cartState.value.find { it.product.id == only.id }?.qty ?: 0
                        AddToCartAction(only.stock - inCart <= 0, only.isImeiTracked, only, viewModel, context, showImeiPickerProduct)()
                        // Runs only when exactly one product matched, emptying the field so the
                        // next scan starts clean.
                        viewModel.onSearchQueryChanged("")
                    }
                })
            )
            Spacer(Modifier.width(8.dp))
            Surface(shape = RoundedCornerShape(12.dp), color = Color(0xFF0066FF)) {
                IconButton(onClick = onOpenScanner, content = ComposableSingletonsPOSCatalogScreen.cameraScanIcon)
            }
        }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            item {
                // The "Semua" chip selects null, meaning no category filter.
                FilterChip(selected = selectedCategoryId == null, onClick = { viewModel.setCategory(null) }, label = { Text("Semua", fontSize = 12.sp) })
            }
            // Chips are keyed by category id, and lazy-list keys must be unique within the row.
            items(categories.size, key = { categories[it].id }) { i ->
                val cat = categories[i]
                FilterChip(selected = selectedCategoryId == cat.id, onClick = { viewModel.setCategory(cat.id) }, label = { Text(cat.name, fontSize = 12.sp) })
            }
        }
        // Server drafts and local drafts are summed, and the strip is hidden when both lists are
        // empty.
        val draftCount = serverDrafts.size + localDrafts.size
        if (draftCount > 0) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)
                    .background(Color(0xFFEEF2FF), RoundedCornerShape(10.dp)).padding(horizontal = 10.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Draft tersimpan: $draftCount", modifier = Modifier.weight(1f), color = Color(0xFF4338CA), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Button(
                    onClick = { showDrafts.value = true },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6366F1)),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp),
                    content = ComposableSingletonsPOSCatalogScreen.viewDraftsButtonContent
                )
                // The newest server draft can be pulled into the cart or dropped straight from the strip.
                serverDrafts.lastOrNull()?.let { latest ->
                    Spacer(Modifier.width(6.dp))
                    Button(
                        onClick = { viewModel.restoreDraft(latest) },
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0EA5E9)),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp),
                        content = ComposableSingletonsPOSCatalogScreen.pullDraftButtonContent
                    )
                    TextButton(
                        onClick = { viewModel.deleteDraft(latest.id) },
                        content = ComposableSingletonsPOSCatalogScreen.deleteDraftIcon
                    )
                }
            }
        }

        // Rebuilt from the current filtered list on each composition, together with the cart
        // state, the picker state and the formatter the cells need.
        val gridContent = CatalogGridItemContent(filtered, viewModel, context, cartState, showImeiPickerProduct, isGudang, rupiahFormat)
        // The key function casts each entry back to ProductDto and uses its id, so ids must be
        // unique within the filtered list. The cast to (Int) -> Any fits the signature of items().
        @Suppress("UNCHECKED_CAST")
        val gridKey = CatalogGridItemsKey({ (it as ProductDto).id }, filtered) as (Int) -> Any
        // Adaptive columns fit as many 140dp-minimum cells as the width allows. For example, a
        // 360dp screen leaves 336dp after padding, and (336 + 8) / (140 + 8) gives 2 columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(140.dp),
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Every cell spans a single column.
            items(
                filtered.size,
                key = gridKey,
                span = CatalogGridItemsSpan({ _, _ -> GridItemSpan(1) }, filtered),
                contentType = CatalogGridItemsContentType(CatalogGridItemsNullContentType, filtered)
            ) { index -> gridContent(this, index) }
        }

        // Receives the line count and total read at this composition, plus cartState for the line
        // rows.
        SideCart(viewModel, cartState.value.size, total, isGudang, rupiahFormat, cartState, showCart)
    }

    // Passes the IMEIs already chosen across all cart lines, so the picker can grey them. Picking
    // one adds the product with that IMEI, toasts and closes the picker.
    showImeiPickerProduct.value?.let { product ->
        ImeiPicker(product, cartState.value.flatMap { it.selectedImeis }, onDismiss = { showImeiPickerProduct.value = null }) { imei ->
            viewModel.addToCart(product, imei)
            Toast.makeText(context, "Masuk troli!", Toast.LENGTH_SHORT).show()
            showImeiPickerProduct.value = null
        }
    }
    if (showCart.value) {
        // The completion order is: clear the cart, close the sheet, open the receipt. Clearing
        // first does not empty the receipt, because ReceiptDialog reads lastReceipt, not the cart.
        CartBottomSheet(viewModel, isGudang, rupiahFormat, onDismiss = { showCart.value = false }) {
            viewModel.clearCart()
            showCart.value = false
            showReceipt.value = true
        }
    }
    if (showDrafts.value) {
        DraftTransactionsModal(viewModel, rupiahFormat, onDismiss = { showDrafts.value = false })
    }
    if (showReceipt.value) {
        ReceiptDialog(viewModel, rupiahFormat, onDismiss = { showReceipt.value = false })
    }
}

/** The cart beside the grid: its lines, "Kosongkan", the total and the way to the payment sheet. */
@Composable
private fun SideCart(
    viewModel: PosViewModel,
    lineCount: Int,
    total: Double,
    isGudang: Boolean,
    rupiahFormat: NumberFormat,
    cartState: androidx.compose.runtime.State<List<com.renvavio.pos.ui.viewmodel.CartItem>>,
    showCart: MutableState<Boolean>,
) {
    // Shows either an empty-cart placeholder or the line list, the total and the Bayar button.
    Surface(color = Color.White, border = BorderStroke(1.dp, Color(0xFFE2E8F0)), shadowElevation = 4.dp) {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
            if (lineCount == 0) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ComposableSingletonsPOSCatalogScreen.emptyCartIcon()
                    Spacer(Modifier.width(10.dp))
                    Text("Troli masih kosong", color = Color(0xFF64748B), fontSize = 13.sp)
                }
                // Leaves the Column early, so neither the list nor the Bayar button is drawn for
                // an empty cart.
                return@Column
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Troli ($lineCount)", modifier = Modifier.weight(1f), color = Color(0xFF0F172A), fontSize = 13.sp, fontWeight = FontWeight.Black)
                TextButton(onClick = { viewModel.clearCart() }, content = ComposableSingletonsPOSCatalogScreen.clearCartLabel)
            }
            // The lines are just the indices 0 until lineCount, and the index serves as the key,
            // so keys shift when an earlier line is removed.
            val lines: List<Any?> = List(lineCount) { it }
            val lineContent = CatalogListItemContent(lines, cartState, viewModel, isGudang, rupiahFormat)
            @Suppress("UNCHECKED_CAST")
            val lineKey = CatalogListItemsKey({ it }, lines) as (Int) -> Any
            LazyColumn(modifier = Modifier.heightIn(max = 150.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                items(lineCount, key = lineKey, contentType = CatalogListItemsContentType(CatalogListItemsNullContentType, lines)) { index ->
                    lineContent(this, index)
                }
            }
            Spacer(Modifier.size(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // For the Gudang role the total text is empty, but the Bayar button is still
                // shown.
                Text(
                    if (isGudang) "" else "IDR " + rupiahFormat.format(total),
                    modifier = Modifier.weight(1f),
                    color = Color(0xFF0F172A), fontSize = 15.sp, fontWeight = FontWeight.Black
                )
                // Sets the shared flag that POSCatalogScreen reads to open the payment sheet.
                Button(
                    onClick = { showCart.value = true },
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981))
                ) { Text("Bayar", fontWeight = FontWeight.Bold) }
            }
        }
    }
}

/** The IMEI picker of an IMEI product: search its IMEIs; those already in the cart are greyed. */
@Composable
private fun ImeiPicker(product: ProductDto, cartImeis: List<String>, onDismiss: () -> Unit, onImeiSelected: (String) -> Unit) {
    // Remembered inside the picker, so the search text starts empty each time the picker enters
    // composition.
    val search = remember { mutableStateOf("") }
    // The platform's default dialog width never settles under Robolectric; the margin stands for it.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.padding(24.dp), shape = RoundedCornerShape(16.dp), color = Color.White) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Surface(shape = RoundedCornerShape(4.dp), color = Color(0xFF0284C7), content = ComposableSingletonsPOSCatalogScreen.imeiBadge)
                    Spacer(Modifier.width(6.dp))
                    Text(product.name, modifier = Modifier.weight(1f), color = Color(0xFF0F172A), fontSize = 15.sp, fontWeight = FontWeight.Black)
                    IconButton(onClick = onDismiss, content = ComposableSingletonsPOSCatalogScreen.closeIcon)
                }
                OutlinedTextField(
                    value = search.value,
                    onValueChange = { search.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = ComposableSingletonsPOSCatalogScreen.imeiSearchPlaceholder,
                    leadingIcon = ComposableSingletonsPOSCatalogScreen.searchIcon,
                    singleLine = true
                )
                Spacer(Modifier.size(8.dp))
                // Trimmed substring match; an empty search keeps every IMEI of the product.
                val imeis = product.imeiList.filter { it.contains(search.value.trim()) }
                val row = ImeiListItem(imeis, cartImeis, onImeiSelected)
                LazyColumn(modifier = Modifier.heightIn(max = 320.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Keyed by the IMEI string, so the product's IMEI list must hold no
                    // duplicates.
                    items(imeis.size, key = { imeis[it] }) { index -> row(this, index) }
                }
            }
        }
    }
}

/** The last sale's receipt: its number and total, shared to WhatsApp or printed again. */
@Composable
private fun ReceiptDialog(viewModel: PosViewModel, rupiahFormat: NumberFormat, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Returns before drawing anything until lastReceipt has a value. Because the flow is
    // collected, the dialog appears as soon as a receipt is emitted.
    val receipt = viewModel.lastReceipt.collectAsState().value ?: return
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Transaksi Berhasil", fontWeight = FontWeight.Black) },
        text = {
            Column {
                Text(receipt.receiptNo, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold)
                Text("Total: Rp ${rupiahFormat.format(receipt.total)}")
                Text("Dibayar: Rp ${rupiahFormat.format(receipt.paid)}")
                // The change line is shown only when the change is above zero.
                if (receipt.change > 0) Text("Kembali: Rp ${rupiahFormat.format(receipt.change)}")
            }
        },
        confirmButton = {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Builds a short text from the store name, receipt number and total, URL-encodes
                // it with Uri.encode and opens the wa.me link through ACTION_VIEW.
                Button(
                    onClick = {
                        val text = "Struk ${receipt.storeName}\n${receipt.receiptNo}\nTotal: Rp ${rupiahFormat.format(receipt.total)}"
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/?text=" + Uri.encode(text))))
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A)),
                    content = ComposableSingletonsPOSCatalogScreen.whatsAppButtonContent
                )
                // The print callback reports success and an optional message. On failure a null
                // message falls back to the Bluetooth hint.
                Button(
                    onClick = {
                        viewModel.printCurrentReceipt { ok, msg ->
                            Toast.makeText(context, if (ok) "Struk berhasil dicetak ke Printer!" else msg ?: "Periksa printer bluetooth", Toast.LENGTH_SHORT).show()
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0F172A)),
                    content = ComposableSingletonsPOSCatalogScreen.printButtonContent
                )
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Tutup") } }
    )
}
