/*
 * Replays the locally queued checkout transactions against the server's checkout endpoint, one at
 * a time in the order the DAO returns them. For each entry it reports progress on the main thread,
 * decodes the cart JSON, maps the free-text payment method to a fixed label and sends a request
 * carrying the entry's offline id. An entry is deleted when the server accepts it, when its cart
 * is empty or unreadable, or when the rejection message names an already known transaction.
 * Network errors leave the entry queued, and the result counts deleted entries.
 */
package com.renvavio.pos.data.repository

import com.google.gson.reflect.TypeToken
import com.renvavio.pos.data.api.CartItemRequest
import com.renvavio.pos.data.api.CheckoutRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SyncAllPendingTransactions(
    private val repository: PosRepository,
    private val onProgress: (synced: Int, total: Int, message: String) -> Unit
) {

    suspend operator fun invoke(): Result<Int> {
        return try {
            var syncedCount = 0
            val pending = repository.db.productDao().getUnsyncedTransactions()

            if (pending.isEmpty()) return Result.success(0)

            val total = pending.size
            for ((index, tx) in pending.withIndex()) {
                withContext(Dispatchers.Main) {
                    // The count passed is the zero-based index, so with 3 entries the calls report
                    // 0, 1 and 2 while the message text shows 1/3, 2/3 and 3/3.
                    onProgress(
                        index,
                        total,
                        "Sinkronisasi ${index + 1}/$total - ${tx.customerName} - Rp${String.format("%,.0f", tx.paidAmount)} - ${tx.paymentMethod}"
                    )
                }

                val listType = object : TypeToken<List<CartItemRequest>>() {}.type
                // Malformed or null JSON becomes an empty list, which sends the entry to the
                // delete branch below.
                val cartList: List<CartItemRequest> = try {
                    repository.gson.fromJson(tx.cartJson, listType) ?: emptyList()
                } catch (e: Exception) {
                    emptyList()
                }

                // A pending entry without cart items can never be sent, so it is dropped
                if (cartList.isEmpty()) {
                    repository.db.productDao().deletePendingTransaction(tx.localId)
                    syncedCount++
                    continue
                }

                val pm = tx.paymentMethod
                // The first match wins, so "QRIS Tempo" becomes "Hutang" and "Transfer QRIS"
                // becomes "QRIS", and any unmatched text falls back to "Tunai".
                val cleanPaymentMethod = when {
                    pm.contains("Hutang", true) || pm.contains("Tagihan", true) || pm.contains("Tempo", true) || pm.contains("Piutang", true) -> "Hutang"
                    pm.contains("QRIS", true) -> "QRIS"
                    pm.contains("Transfer", true) || pm.contains("Bank", true) -> "Transfer"
                    pm.contains("Debit", true) -> "Debit"
                    else -> "Tunai"
                }

                val req = CheckoutRequest(
                    items = cartList,
                    customerName = tx.customerName,
                    paymentMethod = cleanPaymentMethod,
                    paidAmount = tx.paidAmount,
                    discount = tx.discount,
                    offlineId = tx.offlineUuid
                )

                try {
                    val resp = repository.api.checkout(req)
                    val apiResp = resp.body()
                    if (resp.isSuccessful && apiResp?.success == true) {
                        repository.db.productDao().deletePendingTransaction(tx.localId)
                        syncedCount++
                    } else {
                        // The server may already know this transaction; treat that as synced
                        val msg = apiResp?.message ?: ""
                        // Failure messages are matched by phrases that name a known transaction,
                        // so it is removed rather than resent forever; any other rejection, such
                        // as "Stok ... sudah habis", keeps the entry for the next run.
                        if (msg.contains("sudah tersinkron", true) || msg.contains("sudah ada", true) || msg.contains("exist", true) || msg.contains("duplikat", true) || msg.contains("sukses", true)) {
                            repository.db.productDao().deletePendingTransaction(tx.localId)
                            syncedCount++
                        }
                    }
                } catch (e: Exception) {
                    // Still offline / network error, continue to next without deleting
                }
            }

            // This runs only when the loop finishes without an exception reaching the outer catch.
            repository.db.productDao().deleteSyncedPendingTransactions()
            Result.success(syncedCount)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
