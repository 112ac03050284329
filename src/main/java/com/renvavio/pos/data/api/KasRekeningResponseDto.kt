/*
 * Holds a parsed cash-and-accounts payload from JSON: a total balance, a sync flag, an optional
 * QRIS config, and lists of accounts, categories, mutations and QRIS transactions.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so absent JSON keys keep these values; getCategories lists
 * outgoing categories before incoming ones and keeps duplicates.
 */
data class KasRekeningResponseDto(
    @SerializedName("total_saldo") val totalSaldo: Double = 0.0,
    @SerializedName("sinkron_kas_aktif") val sinkronKasAktif: Boolean = true,
    @SerializedName("accounts") val accounts: List<BankAccountDto> = emptyList(),
    @SerializedName("kategori_masuk") val kategoriMasuk: List<TxCategoryDto> = emptyList(),
    @SerializedName("kategori_keluar") val kategoriKeluar: List<TxCategoryDto> = emptyList(),
    @SerializedName("mutasi") val mutasi: List<AccountMutationDto> = emptyList(),
    @SerializedName("qris_config") val qrisConfig: PaymentGatewayConfigDto? = null,
    @SerializedName("qris_transactions") val qrisTransactions: List<QrisTransactionDto> = emptyList()
) {
    // Helper to get all categories combined if needed
    fun getCategories(): List<TxCategoryDto> = kategoriKeluar + kategoriMasuk
}
