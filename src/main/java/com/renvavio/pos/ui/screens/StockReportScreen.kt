/*
 * Loads the transaction items once, turns each into a SoldItemRecord and lists them as cards. Each
 * card gets the shared selectedInvoiceDetail state; setting it to a record opens an AlertDialog
 * with that record's details, and that dialog can navigate to the receipt route for the invoice.
 * The two small composables at the end render the invoice-number and sold-quantity badges from a
 * SoldItemRecord.
 */
package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import java.util.Locale

/** "Atur Stok": the items sold this month, each by its invoice; the invoice badge opens its detail. */
@Composable
fun StockReportScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateTo: (String) -> Unit = {},
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    // Captured during composition so the failure callback inside the LaunchedEffect coroutine can
    // show a Toast.
    val context = LocalContext.current
    // Indonesian-locale number formatter, kept across recompositions and passed to every card
    // rather than rebuilt for each row.
    val rupiahFormat = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    // Starts empty, so the empty-state text shows until a load succeeds and stays if the load
    // fails.
    val soldItems = remember { mutableStateOf<List<SoldItemRecord>>(emptyList()) }
    // Null means no dialog is shown. Each card receives this state, and the dialog's dismiss
    // action and both of its buttons set it back to null.
    val selectedInvoiceDetail = remember { mutableStateOf<SoldItemRecord?>(null) }

    // Keyed on Unit, so the fetch runs once when the screen enters composition. Recomposition does
    // not repeat it, and this screen has no reload action.
    LaunchedEffect(Unit) {
        // All four arguments are null, so the list holds whatever the repository returns for that
        // call.
        viewModel.repository.getDataTransaksi(null, null, null, null)
            .onSuccess { data ->
                soldItems.value = data.items.map {
                    // Arguments are positional, and the fourth is always an empty string. A null
                    // or blank imeiSn becomes an empty list, for example "  " fails isNotBlank, so
                    // takeIf gives null and listOfNotNull gives [].
                    SoldItemRecord(
                        it.receiptNo, it.createdAt, it.productName, "", it.qty, it.subtotal, it.namaPelanggan, it.paymentMethod,
                        imeiList = listOfNotNull(it.imeiSn?.takeIf(String::isNotBlank))
                    )
                }
            }
            .onFailure { Toast.makeText(context, it.message ?: "Gagal memuat barang terjual", Toast.LENGTH_SHORT).show() }
    }

    Scaffold(
        containerColor = LightBg,
        topBar = {
            PosTopAppBar(
                title = "Atur Stok", subtitle = "Stok / Barang Terjual", icon = Icons.Filled.Tune, viewModel = viewModel,
                onOpenDrawer = onOpenDrawer, onNavigateToProfile = onNavigateToProfile, onLogout = onLogout
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // With an empty list, items(0) adds nothing, so this message is the only row.
            if (soldItems.value.isEmpty()) item { Text("Belum ada barang terjual bulan ini.", color = Color(0xFF94A3B8), fontSize = 12.sp) }
            // Rows are looked up by index with no key, so each row reads from the current list
            // value.
            items(soldItems.value.size) { index ->
                Surface(
                    modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = Color.White,
                    border = BorderStroke(1.dp, Color(0xFFE2E8F0)), shadowElevation = 1.dp
                ) { StockReportSoldItemContent(soldItems.value[index], selectedInvoiceDetail, rupiahFormat) }
            }
        }
    }

    // The dialog follows selectedInvoiceDetail. Its confirm button clears the selection before
    // navigating to "detail_nota_receipt/" followed by the invoice number.
    selectedInvoiceDetail.value?.let { sold ->
        AlertDialog(
            onDismissRequest = { selectedInvoiceDetail.value = null },
            title = { Text(sold.invoiceNo, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("${sold.productName} (${sold.qty} pcs)", color = Color(0xFF0F172A), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    // The date is shown exactly as createdAt came from the repository, with no
                    // formatting.
                    Text("${sold.customerName} · ${sold.paymentMethod} · ${sold.date}", color = Color(0xFF64748B), fontSize = 11.sp)
                    // The IMEI section is drawn only when the item had a non-blank imeiSn.
                    if (sold.imeiList.isNotEmpty()) ImeiListContent(sold.imeiList)
                }
            },
            confirmButton = {
                TextButton(onClick = { selectedInvoiceDetail.value = null; onNavigateTo("detail_nota_receipt/${sold.invoiceNo}") }) { Text("Lihat Nota") }
            },
            dismissButton = { TextButton(onClick = { selectedInvoiceDetail.value = null }) { Text("Tutup") } }
        )
    }
}

@Composable
internal fun InvoiceNumberBadgeContent(sold: SoldItemRecord) {
    // The invoice number is prefixed with a receipt emoji and set in monospace.
    Text(
        "🧾 ${sold.invoiceNo}", Modifier.padding(horizontal = 8.dp, vertical = 3.dp), color = Color(0xFF0066FF), fontSize = 10.5.sp,
        fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace
    )
}

@Composable
internal fun InvoiceStatusBadgeContent(sold: SoldItemRecord) {
    // Shows the record's qty as the sold count.
    Text("Terjual ${sold.qty} pcs", Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color(0xFF475569), fontSize = 10.sp, fontWeight = FontWeight.Bold)
}
