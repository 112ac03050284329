/*
 * Looks up one IMEI or serial number through the repository's trackImei and shows each returned
 * record as a card. The query text and the last result list live in remembered state. Tapping
 * Lacak runs search, which either warns about a blank query or launches the call on the
 * composition's coroutine scope. A null result means nothing has been searched yet, and an empty
 * list shows the not-found line. Each card that has a receipt number opens that receipt's nota
 * detail.
 */
package com.renvavio.pos.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.ImeiTrackDto
import com.renvavio.pos.ui.components.PosTopAppBar
import com.renvavio.pos.ui.theme.BorderColor
import com.renvavio.pos.ui.theme.LightBg
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.launch

/** "Lacak IMEI": where a serial number came from and whom it was sold to. */
@Composable
fun LacakImeiScreen(
    viewModel: PosViewModel,
    onOpenDrawer: () -> Unit,
    onNavigateTo: (String) -> Unit,
    onNavigateToProfile: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Formats with Indonesian grouping, so 1500000 prints as 1.500.000. It is remembered, so one
    // formatter serves every recomposition.
    val fmt = remember { NumberFormat.getNumberInstance(Locale("id", "ID")) }
    val query = remember { mutableStateOf("") }
    // Stays null until the first successful search, which keeps the not-found message off a fresh
    // screen. A failed search leaves the previous list in place.
    val results = remember { mutableStateOf<List<ImeiTrackDto>?>(null) }
    // Checks the raw text for blankness but sends the trimmed text, so " 12345 " is looked up as
    // "12345". Each tap launches a new call, and when calls overlap, the one that finishes last
    // sets the list.
    val search: () -> Unit = {
        if (query.value.isBlank()) {
            Toast.makeText(context, "Masukkan nomor IMEI / SN", Toast.LENGTH_SHORT).show()
        } else scope.launch {
            // On success the whole list is replaced. On failure a toast shows the exception
            // message, or the fallback text when the message is null.
            viewModel.repository.trackImei(query.value.trim())
                .onSuccess { results.value = it }
                .onFailure { Toast.makeText(context, it.message ?: "Gagal melacak IMEI", Toast.LENGTH_SHORT).show() }
        }
    }

    Scaffold(
        containerColor = LightBg,
        topBar = {
            PosTopAppBar(
                title = "Lacak IMEI",
                subtitle = "Riwayat nomor seri",
                icon = Icons.Filled.QrCode,
                iconTint = Color(0xFF0EA5E9),
                viewModel = viewModel,
                onOpenDrawer = onOpenDrawer,
                onNavigateToProfile = onNavigateToProfile,
                onLogout = onLogout
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The field and the button share one lazy item, so they scroll together as the list
            // header.
            item {
                OutlinedTextField(
                    value = query.value,
                    onValueChange = { query.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Nomor IMEI / SN") },
                    singleLine = true
                )
                Button(onClick = search, modifier = Modifier.fillMaxWidth()) { Text("Lacak") }
            }
            // Only an empty list from a completed search passes this check. A null result, before
            // any search, fails the == true test.
            if (results.value?.isEmpty() == true) item { Text("IMEI tidak ditemukan.", color = TextMuted, fontSize = 13.sp) }
            // orEmpty turns the null before the first search into zero cards.
            items(results.value.orEmpty()) { t ->
                Surface(
                    modifier = Modifier.fillMaxWidth().clickable(enabled = t.receiptNo != null) { onNavigateTo("detail_nota_receipt/${t.receiptNo}") },
                    shape = RoundedCornerShape(12.dp),
                    color = Color.White,
                    border = BorderStroke(1.dp, BorderColor)
                ) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(t.serialNumber, color = Color(0xFF0066FF), fontSize = 13.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
                        // Puts the product name on the left and the status on the right, reusing
                        // the report row layout.
                        ReportTotalRow(t.productName.orEmpty(), t.status)
                        Text("SKU: ${t.sku ?: "-"}", color = TextMuted, fontSize = 10.5.sp)
                        Text("Masuk: ${t.dateIn ?: "-"} • ${t.supplierName ?: "-"} • ${t.invoiceNumber ?: "-"}", color = TextDark, fontSize = 11.sp)
                        // A missing price shows as Rp 0. toLong drops the fraction, so 1250000.75
                        // prints as 1.250.000.
                        Text("Modal Rp ${fmt.format((t.purchaseCost ?: 0.0).toLong())} • Jual Rp ${fmt.format((t.sellingPrice ?: 0.0).toLong())}", color = TextDark, fontSize = 11.sp)
                        // The sale line appears only when there is a receipt number, the same test
                        // that makes the card clickable.
                        if (t.receiptNo != null) {
                            Text(
                                "Terjual: ${t.saleDate ?: "-"} • ${t.receiptNo} • ${t.customerName ?: "Umum"} ${t.customerPhone.orEmpty()} • ${t.paymentMethod ?: "-"}",
                                color = TextDark, fontSize = 11.sp
                            )
                        }
                    }
                }
            }
        }
    }
}
