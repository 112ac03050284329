/*
 * Carries an expense report read from JSON: a date range, its total, bank accounts and expense
 * rows.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Absent keys leave empty text, empty lists and a zero total.
 */
data class PengeluaranResponseDto(
    @SerializedName("tgl_mulai") val tglMulai: String = "",
    @SerializedName("tgl_selesai") val tglSelesai: String = "",
    @SerializedName("total_pengeluaran") val totalPengeluaran: Double = 0.0,
    @SerializedName("bank_accounts") val bankAccounts: List<BankAccountDto> = emptyList(),
    @SerializedName("expenses") val expenses: List<ExpenseItemDto> = emptyList()
)
