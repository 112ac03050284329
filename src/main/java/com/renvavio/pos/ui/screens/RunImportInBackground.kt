/*
 * Imports products from CSV-like text held in selectedFileContent and writes them into the
 * database off the main thread. The header line decides the delimiter, each later row becomes a
 * ProductEntity, and all rows are inserted in one batch before the view model reloads its data.
 * The processing flag and the success alert or error toast are then set on the main thread.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.data.local.ProductEntity
import com.renvavio.pos.ui.viewmodel.PosViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun runImportInBackground(
    db: AppDatabase,
    viewModel: PosViewModel,
    selectedFileContent: MutableState<String>,
    isProcessing: MutableState<Boolean>,
    sweetAlertData: MutableState<Pair<String, String>?>,
    context: Context
) {
    withContext(Dispatchers.IO) {
        try {
            val lines = selectedFileContent.value.lines()
            if (lines.isEmpty()) return@withContext

            val firstLine = lines.firstOrNull() ?: ""
            // The delimiter comes from the header alone, so "sku;name" makes every row split on
            // ";" and any other header splits on ",".
            val delimiter = if (firstLine.contains(";")) ";" else ","

            var importedCount = 0
            val productsToInsert = mutableListOf<ProductEntity>()

            // Columns after the header line: sku, name, category, stock, price, modal, type
            for (i in 1 until lines.size) {
                val line = lines[i].trim()
                if (line.isBlank()) continue

                val columns = line.split(delimiter).map { it.trim().replace("\"", "").replace("'", "") }

                if (columns.size < 2) continue

                // Colons and semicolons are removed from sku and name; rows where either ends up
                // blank are skipped.
                val sku = columns.getOrNull(0)?.replace(":", "")?.replace(";", "") ?: ""
                val name = columns.getOrNull(1)?.replace(":", "")?.replace(";", "") ?: ""

                if (sku.isBlank() || name.isBlank()) continue

                // Category is cut to 20 characters and uppercased, and a blank or missing value
                // becomes "UMUM".
                val category = columns.getOrNull(2)?.take(20)?.uppercase()?.ifBlank { "UMUM" } ?: "UMUM"
                // Only digits are kept, so "1.500" reads as 1500 and "-3" as 3.
                val stock = columns.getOrNull(3)?.filter { it.isDigit() }?.toIntOrNull() ?: 0
                val price = columns.getOrNull(4)?.filter { it.isDigit() }?.toDoubleOrNull() ?: 0.0
                // Without a sixth column, modal falls back to 80% of price, so 10000 gives 8000.
                val modal = columns.getOrNull(5)?.filter { it.isDigit() }?.toDoubleOrNull() ?: (price * 0.8)
                val tipeStr = columns.getOrNull(6)?.lowercase() ?: ""
                val isImei = tipeStr.contains("imei")

                // Each row needs its own id: the key is not generated, so a shared 0 would keep
                // only the last row.
                val product = ProductEntity(
                    (System.currentTimeMillis() % 1000000).toInt() + i,
                    name,
                    sku,
                    price,
                    modal,
                    stock,
                    1,
                    category,
                    null,
                    isImei
                )
                productsToInsert.add(product)
                importedCount++
            }

            // The database is written and data reloaded only when at least one row was valid.
            if (productsToInsert.isNotEmpty()) {
                db.productDao().insertAll(productsToInsert)
                viewModel.loadInitialData()
            }

            withContext(Dispatchers.Main) {
                isProcessing.value = false
                sweetAlertData.value = Pair(
                    "Import Massal Berhasil! ✓",
                    "Berhasil mengimpor $importedCount produk baru beserta data stok dan harga ke database."
                )
            }
        } catch (e: Exception) {
            // On any exception no success alert is shown, only a toast with the exception message.
            withContext(Dispatchers.Main) {
                isProcessing.value = false
                Toast.makeText(context, "Error saat import: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }
}
