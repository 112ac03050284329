/*
 * Loads one sale's edit data and lets the user change its lines: one card per product, an
 * add-product form, and dialogs for picking a product or IMEI, confirming an IMEI delete and
 * editing a group's qty and price. All state lives in remembered MutableState values. These are
 * handed by reference to the helper functions, so a helper reading or writing them works on the
 * same values the screen draws. refreshData loads the sale into editData when saleId is first seen
 * and again after a group update succeeds. The screen recomposes from editData, so the cards,
 * totals and pickers all follow the latest successful load.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.EditNotaProductDto
import com.renvavio.pos.data.api.EditNotaResponseDto
import com.renvavio.pos.data.repository.updateNotaItemGroup
import com.renvavio.pos.ui.components.AlertType
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.components.SweetConfirmModal
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.DangerRed
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.PrimaryBlue
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.text.NumberFormat
import java.util.Locale

/** Edit a sale's lines: add a product (an IMEI product by its IMEI), delete an IMEI or a product, change a line group. */
@Composable
fun EditNotaScreen(viewModel: PosViewModel, saleId: Int, onNavigateBack: () -> Unit) {
    // Used to show the Toast messages in this function and in the helpers it passes context to.
    val context = LocalContext.current
    // Coroutines launched on this scope are cancelled when the screen leaves composition, and that
    // includes the loads started by refreshData.
    val scope = rememberCoroutineScope()
    // The id-ID format groups thousands with dots, so 1500000.0 prints as "1.500.000".
    val fmt = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    // Stays null until the first successful load; a failed load keeps whatever was loaded before.
    val editData = remember { mutableStateOf<EditNotaResponseDto?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val selectedProduct = remember { mutableStateOf<EditNotaProductDto?>(null) }
    val selectedImei = remember { mutableStateOf("") }
    // Starts at "1", and the Qty field keeps it to digits only.
    val inputQty = remember { mutableStateOf("1") }
    val inputPrice = remember { mutableStateOf("") }
    val showProductSelectDialog = remember { mutableStateOf(false) }
    val showImeiSelectDialog = remember { mutableStateOf(false) }
    // While non-null, it opens the confirm modal below, holding the IMEI entry and the product
    // name to show.
    val imeiToDelete = remember { mutableStateOf<Pair<ImeiDetailEntry, String>?>(null) }
    // While non-null, it opens the group edit dialog below.
    val groupToEdit = remember { mutableStateOf<GroupedEditNotaItem?>(null) }

    // Keyed on saleId, so a different sale id loads again. refreshData launches on scope and
    // returns at once, so the fetch runs in that scope and not in the effect.
    LaunchedEffect(saleId) { refreshData(scope, isLoading, viewModel, saleId, editData, context) }

    // Grouping example: two IMEI lines of product 7, each qty 1 and subtotal 2000000, give
    // totalQty 2, totalSubtotal 4000000 and two imeiList entries. Name, SKU, price and isImei come
    // from the group's first line.
    val data = editData.value
    // A product's lines are one group: its IMEI lines are listed under it, one per unit.
    val groups = data?.items.orEmpty().groupBy { it.productId }.map { (productId, lines) ->
        GroupedEditNotaItem(
            productId = productId,
            productName = lines.first().productName,
            sku = lines.first().sku,
            sellingPrice = lines.first().sellingPrice,
            totalQty = lines.sumOf { it.qty },
            totalSubtotal = lines.sumOf { it.subtotal },
            isImei = lines.first().isImei,
            detailIds = lines.map { it.detailId },
            imeiList = lines.mapNotNull { line -> line.imeiSn?.let { ImeiDetailEntry(line.detailId, it) } }
        )
    }
    Scaffold(
        containerColor = LightBg,
        topBar = { PosTopAppBar(title = "Edit Nota", subtitle = data?.sale?.receiptNo.orEmpty(), onNavigateBack = onNavigateBack) }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                // Shows "Rp 0" until data has loaded.
                Text("Total Rp ${fmt.format(data?.sale?.grandTotal ?: 0.0)}", color = TextDark, fontSize = 16.sp, fontWeight = FontWeight.Black)
            }
            // groupBy makes productId unique per group, so the LazyColumn keys below never repeat.
            groups.forEach { itm ->
                item(key = itm.productId) {
                    Surface(shape = RoundedCornerShape(12.dp), color = Color.White, border = BorderStroke(1.dp, BorderColor)) {
                        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(itm.productName, color = TextDark, fontWeight = FontWeight.Bold)
                            // The unit price is the first line's price, while the total is the sum
                            // of every line's subtotal.
                            Text(
                                "${itm.totalQty} x Rp ${fmt.format(itm.sellingPrice)} = Rp ${fmt.format(itm.totalSubtotal)}",
                                color = TextMuted, fontSize = 12.sp
                            )
                            // Only lines with a non-null imeiSn make entries, so a non-IMEI group
                            // draws no IMEI rows.
                            itm.imeiList.forEach { entry ->
                                Row {
                                    Text("IMEI ${entry.imei}", color = TextDark, fontSize = 12.sp, modifier = Modifier.weight(1f))
                                    // The click handler is built from the entry, its group and
                                    // imeiToDelete, the state whose non-null value opens the
                                    // confirm modal.
                                    TextButton(onClick = EditNotaImeiDeleteAction(entry, itm, imeiToDelete)) { Text("Hapus", color = DangerRed) }
                                }
                            }
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                // Only non-IMEI groups get "Ubah". An IMEI group changes unit by
                                // unit, by deleting or adding IMEIs.
                                if (!itm.isImei) OutlinedButton(onClick = { groupToEdit.value = itm }) { Text("Ubah") }
                                // Sends every detailId of the group at once, with no confirm step,
                                // unlike the single-IMEI delete.
                                OutlinedButton(onClick = {
                                    scope.launch { deleteNotaItems(viewModel, saleId, itm.detailIds, context, scope, isLoading, editData) }
                                }) { Text("Hapus Produk", color = DangerRed) }
                            }
                        }
                    }
                }
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Tambah Produk", color = TextDark, fontWeight = FontWeight.Bold)
                    OutlinedButton(onClick = { showProductSelectDialog.value = true }, modifier = Modifier.fillMaxWidth()) {
                        // Shows the chosen product's name once the product dialog has set
                        // selectedProduct.
                        Text(selectedProduct.value?.name ?: "Pilih Produk")
                    }
                    // The rest of the form appears only after a product is chosen.
                    selectedProduct.value?.let { prod ->
                        ProductInfoContent(prod, fmt).invoke()
                        // An IMEI product is added one unit at a time, through a chosen IMEI. Any
                        // other product takes a typed qty.
                        if (prod.isImei) {
                            OutlinedButton(onClick = { showImeiSelectDialog.value = true }, modifier = Modifier.fillMaxWidth()) {
                                Text(selectedImei.value.ifBlank { "Pilih IMEI" })
                            }
                        } else {
                            // The digits-only filter means toIntOrNull fails only on an empty
                            // field or a number too large for Int.
                            OutlinedTextField(inputQty.value, { inputQty.value = it.filter(Char::isDigit) }, label = { Text("Qty") }, singleLine = true)
                        }
                        OutlinedTextField(inputPrice.value, { inputPrice.value = it.filter(Char::isDigit) }, label = { Text("Harga Jual") }, singleLine = true)
                        // q is 1 for IMEI products, otherwise the typed qty or 0. pr is the typed
                        // price or the product's own price, so a blank field with prod.price
                        // 150000.0 sends 150000.0.
                        Button(onClick = {
                            val q = if (prod.isImei) 1 else inputQty.value.toIntOrNull() ?: 0
                            val pr = inputPrice.value.toDoubleOrNull() ?: prod.price
                            scope.launch {
                                // Gets the selection and input states themselves, not their
                                // values, so it works on the same state the form shows.
                                addNotaItem(viewModel, saleId, q, pr, selectedProduct, selectedImei, context, inputQty, inputPrice, scope, isLoading, editData)
                            }
                        }, modifier = Modifier.fillMaxWidth()) { Text("Tambah ke Nota") }
                    }
                }
            }
        }
    }

    if (showProductSelectDialog.value) {
        // The choices come from the loaded edit data, so this list is empty before the first load.
        val products = data?.products.orEmpty()
        AlertDialog(
            onDismissRequest = { showProductSelectDialog.value = false },
            title = { Text("Pilih Produk") },
            text = {
                LazyColumn(Modifier.heightIn(max = 400.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Builds one row renderer from the product list and the states a pick may set,
                    // then calls it for each index.
                    val row = ProductItemContent(products, selectedProduct, inputPrice, selectedImei, showProductSelectDialog, fmt)
                    items(products.size) { index -> row(this, index) }
                }
            },
            confirmButton = { TextButton(onClick = { showProductSelectDialog.value = false }) { Text("Tutup") } }
        )
    }

    if (showImeiSelectDialog.value) {
        // The IMEI button shows only when a product is selected, so this id is set whenever the
        // dialog opens.
        val productId = selectedProduct.value?.id
        // availableImeis are untyped maps. product_id goes through Number.toInt(), so a stored 7.0
        // still matches product 7.
        val imeis = data?.availableImeis.orEmpty()
            .filter { (it["product_id"] as? Number)?.toInt() == productId }
            .map { it["imei"].toString() }
        AlertDialog(
            onDismissRequest = { showImeiSelectDialog.value = false },
            title = { Text("Pilih IMEI") },
            text = {
                LazyColumn(Modifier.heightIn(max = 400.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The row renderer gets the list and the states for the chosen IMEI and for
                    // closing the dialog.
                    val row = ImeiItemContent(imeis, selectedImei, showImeiSelectDialog)
                    items(imeis.size) { index -> row(this, index) }
                }
            },
            confirmButton = { TextButton(onClick = { showImeiSelectDialog.value = false }) { Text("Tutup") } }
        )
    }

    // Destructures the pending pair; the modal stays up while the pair is non-null.
    imeiToDelete.value?.let { (entry, productName) ->
        SweetConfirmModal(
            type = AlertType.WARNING,
            title = "Hapus IMEI?",
            message = "IMEI ${entry.imei} ($productName) dihapus dari nota dan kembali ke stok.",
            confirmText = "Ya, Hapus",
            cancelText = "Batal",
            confirmColor = DangerRed,
            onConfirm = {
                imeiToDelete.value = null
                scope.launch { deleteNotaItem(viewModel, saleId, entry.detailId, context, scope, isLoading, editData) }
            },
            onCancel = { imeiToDelete.value = null }
        )
    }

    groupToEdit.value?.let { itm ->
        val qty = remember(itm) { mutableStateOf(itm.totalQty.toString()) }
        // toLong drops any fraction, so 150000.75 shows as "150000", keeping the field digits-only
        // like its filter.
        val price = remember(itm) { mutableStateOf(itm.sellingPrice.toLong().toString()) }
        AlertDialog(
            onDismissRequest = { groupToEdit.value = null },
            title = { Text(itm.productName) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    OutlinedTextField(qty.value, { qty.value = it.filter(Char::isDigit) }, label = { Text("Qty") }, singleLine = true)
                    OutlinedTextField(price.value, { price.value = it.filter(Char::isDigit) }, label = { Text("Harga Jual") }, singleLine = true)
                }
            },
            confirmButton = {
                Button(onClick = {
                    scope.launch {
                        // Every detailId of the group is sent with one qty and price; an empty
                        // field sends 0 or 0.0.
                        viewModel.repository.updateNotaItemGroup(saleId, itm.detailIds, qty.value.toIntOrNull() ?: 0, price.value.toDoubleOrNull() ?: 0.0)
                            .onSuccess {
                                // The dialog closes only on success, so after a failure the typed
                                // values remain for another try.
                                groupToEdit.value = null
                                Toast.makeText(context, "Item berhasil diperbarui!", Toast.LENGTH_SHORT).show()
                                // Reloads so the cards show the updated lines and totals.
                                refreshData(scope, isLoading, viewModel, saleId, editData, context)
                            }
                            .onFailure { Toast.makeText(context, it.message ?: "Gagal memperbarui item", Toast.LENGTH_SHORT).show() }
                    }
                }) { Text("Simpan") }
            },
            dismissButton = { TextButton(onClick = { groupToEdit.value = null }) { Text("Batal") } }
        )
    }
}

/**
 * Not a suspend function: it launches on the given scope and returns at once, so a caller inside a
 * coroutine does not wait for the reload.
 */
internal fun refreshData(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    viewModel: PosViewModel,
    saleId: Int,
    editData: MutableState<EditNotaResponseDto?>,
    context: Context
) {
    scope.launch {
        // isLoading is true while the repository call is in progress.
        isLoading.value = true
        // On success the whole editData is replaced; on failure editData keeps its previous value
        // and the error message is shown.
        viewModel.repository.getEditNotaData(saleId)
            .onSuccess { editData.value = it }
            .onFailure { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() }
        // Runs after either outcome, so a finished call of either kind clears the flag.
        isLoading.value = false
    }
}

/** The product picker's row: the product's name, SKU and price. */
@Composable
internal fun ProductItemDetails(product: EditNotaProductDto, rupiahFormat: NumberFormat) = ProductInfoContent(product, rupiahFormat).invoke()

/** The IMEI picker's row: the IMEI, bold when it is the chosen one. */
@Composable
internal fun ImeiItemDetails(imei: String, selectedImeiState: MutableState<String>) {
    // Exact string match against the chosen IMEI, which the IMEI picker sets.
    val selected = selectedImeiState.value == imei
    Text(
        imei, Modifier.padding(10.dp), color = if (selected) PrimaryBlue else TextDark,
        fontSize = 13.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
    )
}
