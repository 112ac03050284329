/*
 * Reports the transaction history stage to an optional callback at 0.80.
 */
package com.renvavio.pos.data.repository

internal fun PosRepository.reportHistoryLoading(onProgress: ((String, Float) -> Unit)?) {
        onProgress?.invoke("Mengunduh riwayat transaksi cloud...", 0.80f)
}
