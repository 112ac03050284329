/*
 * Posts one sale line item to the API and returns the outcome as a Result, turning any exception
 * into a failure.
 */
package com.renvavio.pos.data.repository

suspend fun PosRepository.addNotaItem(saleId: Int, productId: Int, qty: Int, price: Double, imei: String?): Result<Unit> = try {
    val payload = mutableMapOf<String, Any>(
        "sale_id" to saleId,
        "product_id" to productId,
        "qty" to qty,
        "selling_price" to price
    )
    // A null or blank IMEI leaves the key out of the payload.
    if (!imei.isNullOrBlank()) {
        payload["imei_sn"] = imei
    }

    val resp = api.addNotaItem(payload)
    // A success status alone is not enough: the body's success flag must also be true.
    if (!resp.isSuccessful || resp.body()?.success != true) {
        throw Exception(resp.body()?.message ?: "Gagal menambah produk")
    }
    Result.success(Unit)
} catch (e: Exception) {
    Result.failure(e)
}
