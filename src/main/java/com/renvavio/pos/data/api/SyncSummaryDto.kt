/*
 * Bundles counts of products, customers and transactions with a period label and a sync timestamp.
 */
package com.renvavio.pos.data.api

data class SyncSummaryDto(
    val totalProducts: Int,
    val totalCustomers: Int,
    val totalTransactions: Int,
    val periodLabel: String,
    val syncTimestamp: String
)
