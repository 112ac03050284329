/*
 * Reports one-based sync progress: for example, index 0 of 3 reports 1/3 with the item's customer
 * name.
 */
package com.renvavio.pos.data.repository

import com.renvavio.pos.data.local.PendingTransactionEntity

private fun reportSyncProgress(
    onProgress: ((synced: Int, total: Int, description: String) -> Unit)?,
    index: Int, total: Int, item: PendingTransactionEntity
) {
    onProgress?.invoke(index + 1, total, item.customerName)
}
