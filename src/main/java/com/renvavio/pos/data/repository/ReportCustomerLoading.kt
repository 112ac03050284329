/*
 * Reports the category and customer stage to an optional callback at 0.55.
 */
package com.renvavio.pos.data.repository

internal fun PosRepository.reportCustomerLoading(onProgress: ((String, Float) -> Unit)?) {
        onProgress?.invoke("Mengunduh kategori & master pelanggan...", 0.55f)
}
