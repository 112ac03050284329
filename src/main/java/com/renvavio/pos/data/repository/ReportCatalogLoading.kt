/*
 * Reports the product catalog stage to an optional callback at 0.25.
 */
package com.renvavio.pos.data.repository

internal fun PosRepository.reportCatalogLoading(onProgress: ((String, Float) -> Unit)?) {
        onProgress?.invoke("Mengunduh katalog produk & stok...", 0.25f)
}
