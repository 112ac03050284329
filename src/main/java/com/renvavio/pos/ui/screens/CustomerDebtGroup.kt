/*
 * Holds one customer's invoices together with totalHutang and the hasDue flag.
 */
package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.DebtItemDto

data class CustomerDebtGroup(
    val customerName: String, val totalHutang: Double, val invoices: List<DebtItemDto>, val hasDue: Boolean
)
