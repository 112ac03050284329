/*
 * Sends a product update with the id added to a copy of the payload, calls refreshProducts only on
 * confirmed success, and turns errors and thrown exceptions into a failed Result.
 */
package com.renvavio.pos.data.repository

suspend fun PosRepository.updateProductResult(payload: Map<String, @JvmSuppressWildcards Any>, id: Int): Result<Unit> = try {
    val fullPayload = payload.toMutableMap()
    fullPayload["id"] = id
    val resp = api.updateProduct(fullPayload)
    // Both the HTTP status and the body's success flag must pass, so a null body counts as
    // failure.
    if (resp.isSuccessful && resp.body()?.success == true) {
        refreshProducts(); Result.success(Unit)
    } else {
        Result.failure(Exception(resp.body()?.message ?: "Gagal mengupdate produk"))
    }
} catch (e: Exception) { Result.failure(e) }
