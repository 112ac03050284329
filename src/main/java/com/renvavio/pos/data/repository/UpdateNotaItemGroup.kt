/*
 * Updates the quantity and selling price of a group of sale detail rows through the API on the IO
 * dispatcher, returning a Result.
 */
package com.renvavio.pos.data.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PosRepository.updateNotaItemGroup(saleId: Int, detailIds: List<Int>, qty: Int, price: Double): Result<Unit> =
    withContext(Dispatchers.IO) {
        try {
            val payload = mapOf(
                "sale_id" to saleId,
                "detail_id" to (detailIds.firstOrNull() ?: 0),
                "detail_ids" to detailIds,
                "qty" to qty,
                "selling_price" to price
            )
            val resp = api.updateNotaItem(payload)
            if (resp.isSuccessful && resp.body()?.success == true) Result.success(Unit)
            else Result.failure(Exception(resp.body()?.message ?: "Gagal memperbarui item"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
