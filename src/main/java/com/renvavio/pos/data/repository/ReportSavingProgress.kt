/*
 * Reports the final local-saving stage to an optional callback at 1.0.
 */
package com.renvavio.pos.data.repository

internal fun PosRepository.reportSavingProgress(onProgress: ((String, Float) -> Unit)?) {
        onProgress?.invoke("Menyimpan semua data ke memori internal HP...", 1.0f)
}
