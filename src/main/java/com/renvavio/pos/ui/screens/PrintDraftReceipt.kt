/*
 * Prints a draft order as a Bluetooth receipt. After checking that Bluetooth is enabled, it maps
 * the loosely typed item maps to ReceiptItemDto rows and builds a ReceiptDataDto whose amounts and
 * labels follow the surat jalan flag. It then passes that data to printReceipt. Every outcome,
 * thrown exceptions included, is reported only by a Toast.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.renvavio.pos.data.api.DraftDto
import com.renvavio.pos.data.api.ReceiptDataDto
import com.renvavio.pos.data.api.ReceiptItemDto
import com.renvavio.pos.ui.viewmodel.PosViewModel

internal suspend fun printDraftReceipt(
    viewModel: PosViewModel,
    itemsList: List<Map<String, Any>>,
    draft: DraftDto,
    finalTotalAmount: Double,
    storeName: String,
    draftTitle: String,
    customerDisplay: String,
    subtotalNominal: Double,
    discountNominal: Double,
    context: Context,
    isSuratJalanMode: MutableState<Boolean>
) {
    try {
        val isConnected = viewModel.printerManager.isBluetoothEnabled()
        // When Bluetooth is off, the function stops after this Toast and builds no receipt data.
        if (!isConnected) {
            Toast.makeText(context, "Bluetooth belum aktif / printer belum terhubung", Toast.LENGTH_SHORT).show()
        } else {
            // Missing or mistyped values fall back to the name "Produk", qty 1 and price 0.0, and
            // a fractional qty is truncated, so 2.5 becomes 2. Subtotal is recomputed as price
            // times qty (2500 × 3 = 7500), and any subtotal in the map is never read.
            val items = itemsList.map { item ->
                ReceiptItemDto(
                    name = item["name"] as? String ?: "Produk",
                    qty = (item["qty"] as? Number)?.toInt() ?: 1,
                    price = (item["price"] as? Number)?.toDouble() ?: 0.0,
                    subtotal = ((item["price"] as? Number)?.toDouble() ?: 0.0) * ((item["qty"] as? Number)?.toInt() ?: 1)
                )
            }
            // Uses the draft's date first, then its creation time, then "-".
            val draftDateStr = draft.date ?: draft.createdAt ?: "-"

            // Fetch session cashier name
            val sessionCashier = viewModel.tokenManager.userName.ifBlank { "Kasir" }
            
            // In surat jalan mode, total and paid are forced to 0.0 while subtotal and discount
            // keep their nominal values. Otherwise paid equals the total, so change stays 0.0.
            val receiptData = ReceiptDataDto(
                storeName = storeName,
                receiptNo = draftTitle,
                date = draftDateStr,
                cashier = sessionCashier,
                customer = customerDisplay,
                items = items,
                subtotal = subtotalNominal,
                discount = discountNominal,
                total = if (isSuratJalanMode.value) 0.0 else finalTotalAmount,
                paymentMethod = if (isSuratJalanMode.value) "SURAT JALAN" else "DRAFT BELUM BAYAR",
                paid = if (isSuratJalanMode.value) 0.0 else finalTotalAmount,
                change = 0.0,
                footerText = if (isSuratJalanMode.value) "SURAT JALAN PENGIRIMAN" else "STRUK SEMENTARA (BELUM BAYAR)"
            )

            val printRes = viewModel.printerManager.printReceipt(receiptData)
            if (printRes.isSuccess) {
                Toast.makeText(context, "Struk berhasil dicetak ke Printer!", Toast.LENGTH_SHORT).show()
            } else {
                // A failed Result with no message falls back to a generic printer hint, shown with
                // the longer Toast duration.
                val errorMsg = printRes.exceptionOrNull()?.message ?: "Periksa printer bluetooth"
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show()
            }
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Gagal mencetak: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
