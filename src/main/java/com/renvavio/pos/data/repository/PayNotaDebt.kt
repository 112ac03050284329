/*
 * Posts a payment against a sale's outstanding debt on the IO dispatcher and returns a Result
 * instead of throwing.
 */
package com.renvavio.pos.data.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PosRepository.payNotaDebt(saleId: Int, bayar: Double, metode: String, tgl: String?): Result<Unit> =
    withContext(Dispatchers.IO) {
        try {
            val body = mutableMapOf<String, Any>(
                "sale_id" to saleId,
                "bayar_baru" to bayar,
                "metode_pembayaran" to metode
            )
            // The date key is left out when tgl is null, empty or only spaces.
            if (!tgl.isNullOrBlank()) body["payment_date"] = tgl
            val resp = api.payNotaDebt(body)
            // Success needs both an HTTP success status and success set to true in the body.
            if (resp.isSuccessful && resp.body()?.success == true) Result.success(Unit)
            else Result.failure(Exception(resp.body()?.message ?: "Gagal mencatat pelunasan"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
