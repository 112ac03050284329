/*
 * Shows the cart as a full-width dialog anchored to the bottom of the screen. The cart, total,
 * customers, processing flag and QRIS data come from view model flows. The customer, method,
 * discount, paid amount and due date are local remembered state. A grand total, which is the total
 * minus the discount with a floor of zero, drives the QRIS fetch, the default paid amount and the
 * total label. In warehouse mode (isGudang), the customer and payment section and the pay button
 * are hidden, which leaves the cart lines and Save Draft. The dialog dismisses itself once the
 * cart empties.
 */
package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.renvavio.pos.data.api.CustomerDto
import com.renvavio.pos.ui.components.PriceInputField
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat

/**
 * These names are compared as literal strings ("QRIS", "Hutang") further down and are passed
 * unchanged as paymentMethod, so renaming an entry changes both the behaviour and the value sent.
 */
private val paymentMethods = listOf("Tunai", "Transfer", "QRIS", "Hutang")

/**
 * The cart sheet: its lines (qty, price, IMEIs), then customer, payment method, discount, the
 * amount paid and, on credit, the due date; pays through checkout or keeps the cart as a draft.
 */
@Composable
internal fun CartBottomSheet(
    viewModel: PosViewModel,
    isGudang: Boolean,
    rupiahFormat: NumberFormat,
    onDismiss: () -> Unit,
    onPaid: () -> Unit,
) {
    val context = LocalContext.current
    val cart by viewModel.cart.collectAsState()
    val total by viewModel.totalAmount.collectAsState()
    val customers = viewModel.customers.collectAsState().value
    val isProcessing by viewModel.isProcessing.collectAsState()
    val qris by viewModel.qrisData.collectAsState()
    // Null stands for the walk-in customer, which is sent as name "Umum" with type "umum".
    val customer = remember { mutableStateOf<CustomerDto?>(null) }
    val method = remember { mutableStateOf("Tunai") }
    // This is an absolute rupiah amount subtracted from the total, not a percentage.
    val discount = remember { mutableStateOf(0.0) }
    // Until the cashier types an amount, the exact grand total is paid.
    val paid = remember { mutableStateOf<Double?>(null) }
    // This is free text with no format check here. At checkout, a blank value after trimming is
    // sent as null.
    val dueDate = remember { mutableStateOf("") }
    // For example, a total of 150000 with a discount of 200000 gives 0 rather than -50000.
    val grandTotal = maxOf(0.0, total - discount.value)

    // The effect re-runs whenever the method or the grand total changes. Each discount edit while
    // QRIS is selected therefore asks for a new QRIS for the new amount. No request is made for an
    // amount of 0.
    LaunchedEffect(method.value, grandTotal) {
        if (method.value == "QRIS" && grandTotal > 0) viewModel.fetchQris(grandTotal)
    }
    // The dismiss happens inside an effect because composition must not call side effects
    // directly. The early return means the dialog is never shown for an empty cart.
    if (cart.isEmpty()) {
        LaunchedEffect(Unit) { onDismiss() }
        return
    }

    // Turning off the platform width lets the sheet span the screen. The Box then pins it to the
    // bottom.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            Surface(shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp), color = Color(0xFFF8FAFC)) {
                // The inner LazyColumn needs a height cap (heightIn max 320.dp) here. A lazy list
                // inside a vertical scroll with unbounded height throws at measure time.
                Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Keranjang Belanja", modifier = Modifier.weight(1f), color = Color(0xFF0F172A), fontSize = 16.sp, fontWeight = FontWeight.Black)
                        IconButton(onClick = onDismiss, content = ComposableSingletonsCartBottomSheet.closeIcon)
                    }
                    val rows = CartItemRows(cart, viewModel, isGudang, rupiahFormat)
                    LazyColumn(modifier = Modifier.heightIn(max = 320.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The index makes each key unique even when the same product id appears on
                        // two lines. The index also means later lines get new keys when an earlier
                        // line is removed.
                        items(
                            cart.size,
                            key = CartItemKeys({ index, item -> "${item.product.id}-$index" }, cart),
                            contentType = CartItemContentTypes(cart)
                        ) { index -> rows(this, index) }
                    }
                    if (!isGudang) {
                        Spacer(Modifier.size(12.dp))
                        Text("Pelanggan", color = Color(0xFF64748B), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            item { FilterChip(selected = customer.value == null, onClick = { customer.value = null }, label = { Text("Umum") }) }
                            // Customer ids are used as keys, so they must be unique within the
                            // list.
                            items(customers.size, key = { customers[it].id }) { i ->
                                val c = customers[i]
                                FilterChip(selected = customer.value?.id == c.id, onClick = { customer.value = c }, label = { Text(c.name) })
                            }
                        }
                        Text("Metode Bayar", color = Color(0xFF64748B), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            paymentMethods.forEach { m ->
                                FilterChip(selected = method.value == m, onClick = { method.value = m }, label = { Text(m) })
                            }
                        }
                        PriceInputField(value = discount.value, onValueChange = { discount.value = it }, modifier = Modifier.fillMaxWidth(), label = "Diskon")
                        // This shows the grand total until the cashier types an amount. After
                        // that, the typed value stays fixed. For example, typing 50000 and then
                        // raising the discount still leaves 50000.
                        PriceInputField(value = paid.value ?: grandTotal, onValueChange = { paid.value = it }, modifier = Modifier.fillMaxWidth(), label = "Dibayar")
                        if (method.value == "Hutang") {
                            OutlinedTextField(
                                value = dueDate.value,
                                onValueChange = { dueDate.value = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("Jatuh Tempo (yyyy-MM-dd)") },
                                singleLine = true
                            )
                        }
                        // The value is copied to a local because a delegated property cannot be
                        // smart-cast after the null check.
                        val q = qris
                        if (method.value == "QRIS" && q != null) {
                            Surface(
                                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                                shape = RoundedCornerShape(12.dp),
                                color = Color.White,
                                border = BorderStroke(1.dp, Color(0xFFE2E8F0))
                            ) {
                                Column(modifier = Modifier.padding(12.dp)) {
                                    Text("QRIS ${q.merchantName}", color = Color(0xFF0F172A), fontWeight = FontWeight.Black)
                                    Text("Rp ${rupiahFormat.format(q.amount)}", color = Color(0xFF0066FF), fontWeight = FontWeight.Bold)
                                    q.nmid?.let { Text("NMID: $it", color = Color(0xFF64748B), fontSize = 11.sp) }
                                    // The QRIS is shown only as text: the QR string, else its URL,
                                    // else "-".
                                    Text(q.qrString ?: q.qrUrl ?: "-", fontFamily = FontFamily.Monospace, fontSize = 10.sp, color = Color(0xFF475569))
                                }
                            }
                        }
                        Spacer(Modifier.size(8.dp))
                        Text("Total: Rp ${rupiahFormat.format(grandTotal)}", color = Color(0xFF0F172A), fontSize = 18.sp, fontWeight = FontWeight.Black)
                    }
                    Spacer(Modifier.size(12.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Save Draft is offered in warehouse mode too. It sends the customer and
                        // discount but not the method, paid amount or due date. The success flag
                        // from the callback is ignored, and only the message is toasted.
                        OutlinedButton(
                            onClick = {
                                viewModel.saveDraft(marker = "", customerName = customer.value?.name ?: "Umum", customerPhone = customer.value?.phone ?: "", discount = discount.value) { _, msg ->
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                                }
                            },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(10.dp)
                        ) { Text("Simpan Draft", fontWeight = FontWeight.Bold) }
                        if (!isGudang) {
                            // The pay button ignores taps while isProcessing is true. onPaid is
                            // passed through as onSuccess, so it runs only when the view model
                            // reports success.
                            Button(
                                onClick = {
                                    val c = customer.value
                                    viewModel.checkout(
                                        customerId = c?.id,
                                        customerName = c?.name ?: "Umum",
                                        customerPhone = c?.phone ?: "",
                                        customerType = if (c == null) "umum" else "member",
                                        paymentMethod = method.value,
                                        discount = discount.value,
                                        paidAmount = paid.value ?: grandTotal,
                                        dueDate = dueDate.value.trim().ifBlank { null },
                                        onSuccess = onPaid
                                    )
                                },
                                enabled = !isProcessing,
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981)),
                                contentPadding = PaddingValues(vertical = 12.dp)
                            ) { Text("Proses Bayar", fontWeight = FontWeight.Bold) }
                        }
                    }
                }
            }
        }
    }
}
