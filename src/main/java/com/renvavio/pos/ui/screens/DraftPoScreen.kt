/*
 * Builds a purchase order to a supplier in memory and saves it as a draft through
 * saveInboundDraftPo. Suppliers and products are fetched once when the screen enters composition.
 * The supplier chooser, the new-supplier form and the product picker are dialogs switched by
 * boolean states, and the picker appends lines to `cart`. A PoOrder snapshot of the cart is
 * rebuilt on every recomposition and supplies the PO number and the totals. Saving copies the cart
 * lines into InboundCartItem and passes them, with this screen's states and throwaway ones, to the
 * shared save routine; the cart is cleared afterwards only if that routine emptied the list it was
 * given.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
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
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.data.api.SupplierDto
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.ui.components.AlertType
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.components.SweetAlertModal
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.launch
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** "Order (PO)": goods ordered from a supplier, saved as a draft PO that waits in "PO Perjalanan". */
@Composable
fun DraftPoScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The id-ID locale groups thousands with dots, so 1500000 prints as "1.500.000". It is
    // remembered so the formatter is created once per screen instance.
    val rupiahFormat = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    // Both lists stay empty until the loads below succeed. A failed call leaves them empty, and
    // the matching dialog then shows no rows.
    val localSuppliers = remember { mutableStateOf<List<SupplierDto>>(emptyList()) }
    val localProducts = remember { mutableStateOf<List<ProductDto>>(emptyList()) }
    val selectedSupplier = remember { mutableStateOf("") }
    val namaAkun = remember { mutableStateOf("") }
    // Lines are replaced through copy() so that the snapshot list registers the change and the row
    // recomposes.
    val cart = remember { mutableStateListOf<PoCartItem>() }
    val showSelectSupplierModal = remember { mutableStateOf(false) }
    val showAddSupplierModal = remember { mutableStateOf(false) }
    val showProductPicker = remember { mutableStateOf(false) }
    val newSupplierName = remember { mutableStateOf("") }
    val newSupplierKontak = remember { mutableStateOf("") }
    val newSupplierAlamat = remember { mutableStateOf("") }
    val isSavingSupplier = remember { mutableStateOf(false) }
    val isSaving = remember { mutableStateOf(false) }
    // Holds the title and message for the success alert at the end of the screen; null hides the
    // alert.
    val sweetAlertData = remember { mutableStateOf<Pair<String, String>?>(null) }

    // Keyed on Unit, so the two loads run once each time the screen enters composition and not on
    // every recomposition. Only the success case is handled.
    LaunchedEffect(Unit) {
        viewModel.repository.getSuppliers().onSuccess { localSuppliers.value = it }
        viewModel.repository.refreshProducts().onSuccess { localProducts.value = it }
    }

    // Rebuilt on every recomposition, so the PO number and order time come from the clock at that
    // moment. The pattern yyyyMMdd-HHmmss gives "PO" followed by eight digits, a dash and six
    // digits. The save click uses the order from the composition in which the button was last
    // drawn. items is a copy of the cart, and a blank supplier is stored as "Bebas".
    val order = PoOrder(
        poNumber = "PO" + SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(Date()),
        tglPesan = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()),
        supplierName = selectedSupplier.value.ifBlank { "Bebas" },
        namaAkun = namaAkun.value,
        items = cart.toMutableList()
    )

    Scaffold(
        containerColor = LightBg,
        topBar = {
            PosTopAppBar(
                title = "Order (PO)", subtitle = "Stok / Pesanan ke Supplier", icon = Icons.AutoMirrored.Filled.Assignment,
                viewModel = viewModel, onOpenDrawer = onOpenDrawer, onNavigateToProfile = onNavigateToProfile, onLogout = onLogout
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Tapping the card opens the supplier chooser. The card shows "Pilih Supplier" until a
            // supplier is selected.
            item {
                Surface(
                    onClick = { showSelectSupplierModal.value = true }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp),
                    color = Color.White, border = BorderStroke(1.dp, Color(0xFFCBD5E1))
                ) {
                    Column(Modifier.padding(12.dp)) {
                        Text("Supplier", color = Color(0xFF64748B), fontSize = 10.sp)
                        Text(selectedSupplier.value.ifBlank { "Pilih Supplier" }, color = Color(0xFF0F172A), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
            item {
                OutlinedTextField(
                    value = namaAkun.value, onValueChange = { namaAkun.value = it },
                    label = { Text("Akun Order / Sales") }, singleLine = true, modifier = Modifier.fillMaxWidth()
                )
            }
            item {
                OutlinedButton(onClick = { showProductPicker.value = true }, modifier = Modifier.fillMaxWidth()) {
                    Text("+ Tambah Barang", fontWeight = FontWeight.Bold, color = Color(0xFF0066FF))
                }
            }
            // Keys must be unique within the LazyColumn, so every PoCartItem in the cart needs its
            // own id, even when two lines hold the same product.
            items(cart.size, key = { cart[it].id }) { index ->
                val line = cart[index]
                Surface(
                    modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), color = Color.White,
                    border = BorderStroke(1.dp, Color(0xFFE2E8F0))
                ) {
                    Row(Modifier.padding(10.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        Column(Modifier.weight(1f)) {
                            Text(line.name, color = Color(0xFF0F172A), fontSize = 12.5.sp, fontWeight = FontWeight.Black)
                            // cost.toLong() drops any fraction, so a cost of 15000.75 shows as
                            // "15.000".
                            Text("${line.qty} pcs × Rp ${rupiahFormat.format(line.cost.toLong())}", color = Color(0xFF475569), fontSize = 11.sp)
                        }
                        // At qty 1 the minus button removes the line instead of lowering it, so
                        // these buttons never take a line down to zero pieces.
                        TextButton(onClick = { if (line.qty > 1) cart[index] = line.copy(qty = line.qty - 1) else cart.removeAt(index) }) { Text("−") }
                        TextButton(onClick = { cart[index] = line.copy(qty = line.qty + 1) }) { Text("+") }
                    }
                }
            }
            item {
                // totalQty and totalCost come from the PoOrder snapshot, so they follow the cart
                // after each recomposition.
                Text(
                    "${order.totalQty} Unit · Rp ${rupiahFormat.format(order.totalCost.toLong())}",
                    color = Color(0xFF0F172A), fontSize = 14.sp, fontWeight = FontWeight.Black
                )
            }
            item {
                Button(
                    onClick = {
                        if (cart.isEmpty()) {
                            // An empty cart is rejected here, before anything is converted or
                            // saved.
                            Toast.makeText(context, "Daftar barang PO masih kosong!", Toast.LENGTH_SHORT).show()
                        } else scope.launch {
                            // The save routine works on inbound lines, so each PO line is copied
                            // field for field into an InboundCartItem, inside a snapshot list the
                            // routine can change.
                            val lines = cart.map {
                                InboundCartItem(productId = it.productId, sku = it.sku, name = it.name, qty = it.qty, cost = it.cost, isImei = it.isImei)
                            }.toMutableStateList()
                            // This screen shows no inbound lists or paying account: those the save reloads are dropped; a prefs
                            // file of its own leaves the Stock Masuk cart alone.
                            saveInboundDraftPo(
                                lines, order.totalCost, viewModel, context, isSaving, mutableStateOf(order.poNumber), selectedSupplier, namaAkun,
                                mutableStateOf(""), context.getSharedPreferences("draft_po_prefs", Context.MODE_PRIVATE), scope,
                                AppDatabase.getInstance(context), mutableStateOf(false), mutableStateListOf(), mutableStateListOf(),
                                mutableStateListOf(), localProducts.value, sweetAlertData
                            )
                            // lines started non-empty because the cart was checked above, so it
                            // can only be empty here if saveInboundDraftPo cleared it. Only then
                            // is the PO cart cleared; a list left filled keeps the cart for
                            // another try.
                            if (lines.isEmpty()) cart.clear()
                        }
                    },
                    enabled = !isSaving.value, modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981))
                ) { Text("Simpan Draft PO", fontWeight = FontWeight.Bold) }
            }
        }
    }

    // The chooser's confirm button closes the chooser before opening the new-supplier form, so
    // only one supplier dialog is open at a time.
    if (showSelectSupplierModal.value) {
        AlertDialog(
            onDismissRequest = { showSelectSupplierModal.value = false },
            title = { Text("Pilih Supplier", fontWeight = FontWeight.Black) },
            text = {
                LazyColumn(Modifier.heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    val suppliers = localSuppliers.value
                    // Each row receives the shared selectedSupplier state and the chooser's open
                    // flag.
                    items(suppliers.size) { SupplierItemContent(suppliers[it], selectedSupplier, showSelectSupplierModal) }
                }
            },
            confirmButton = {
                TextButton(onClick = { showSelectSupplierModal.value = false; showAddSupplierModal.value = true }) { Text("+ Supplier Baru") }
            }
        )
    }
    if (showAddSupplierModal.value) {
        AlertDialog(
            onDismissRequest = { showAddSupplierModal.value = false },
            title = { Text("Supplier Baru", fontWeight = FontWeight.Black) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The form fields are remembered at screen level and are not reset here, so
                    // reopening the form shows what was typed last time.
                    OutlinedTextField(newSupplierName.value, { newSupplierName.value = it }, label = { Text("Nama Supplier") }, singleLine = true)
                    OutlinedTextField(newSupplierKontak.value, { newSupplierKontak.value = it }, label = { Text("Kontak") }, singleLine = true)
                    OutlinedTextField(newSupplierAlamat.value, { newSupplierAlamat.value = it }, label = { Text("Alamat") }, singleLine = true)
                }
            },
            confirmButton = {
                Button(onClick = {
                    val trimmed = newSupplierName.value.trim()
                    if (trimmed.isNotEmpty()) scope.launch {
                        // A name that is blank after trimming does nothing. Otherwise saveSupplier
                        // gets the trimmed name plus the contact, address, supplier list,
                        // selection and dialog states to update. The button stays disabled while
                        // isSavingSupplier is true.
                        saveSupplier(viewModel, trimmed, context, isSavingSupplier, newSupplierKontak, newSupplierAlamat, localSuppliers, selectedSupplier, showAddSupplierModal)
                    }
                }, enabled = !isSavingSupplier.value) { Text("Simpan Supplier") }
            },
            dismissButton = { TextButton(onClick = { showAddSupplierModal.value = false }) { Text("Batal") } }
        )
    }
    if (showProductPicker.value) {
        AlertDialog(
            onDismissRequest = { showProductPicker.value = false },
            title = { Text("Pilih Produk", fontWeight = FontWeight.Black) },
            text = {
                LazyColumn(Modifier.heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    val products = localProducts.value
                    items(products.size, key = { products[it].id }) { i ->
                        val prod = products[i]
                        Surface(
                            modifier = Modifier.fillMaxWidth().clickable {
                                // Each tap adds a new line with qty 1 at the product's purchase
                                // cost, even if that product is already in the cart, and then
                                // closes the picker.
                                cart.add(PoCartItem(productId = prod.id, sku = prod.barcode, name = prod.name, qty = 1, cost = prod.purchaseCost, isImei = prod.isImeiTracked))
                                showProductPicker.value = false
                            },
                            shape = RoundedCornerShape(10.dp), color = Color(0xFFF8FAFC), border = BorderStroke(1.dp, Color(0xFFE2E8F0))
                        ) { ProductRowContent(prod, true) }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showProductPicker.value = false }) { Text("Tutup") } }
        )
    }
    // A success alert is shown whenever a title and message are set; pressing OK sets the pair
    // back to null.
    sweetAlertData.value?.let { (title, message) ->
        SweetAlertModal(AlertType.SUCCESS, title, message, "OK") { sweetAlertData.value = null }
    }
}
