/*
 * Wraps a transaction report: the date range, status filter, summary totals and the rows Gson
 * parses into LaporanTransaksiItemDto.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * For absent keys, status_filter falls back to "sukses", the list to empty and counts and amounts
 * to zero.
 */
data class LaporanTransaksiResponseDto(
    @SerializedName("start_date") val startDate: String = "",
    @SerializedName("end_date") val endDate: String = "",
    @SerializedName("status_filter") val statusFilter: String = "sukses",
    @SerializedName("total_nota") val totalNota: Int = 0,
    @SerializedName("total_omzet") val totalOmzet: Double = 0.0,
    @SerializedName("total_modal") val totalModal: Double = 0.0,
    @SerializedName("total_profit") val totalProfit: Double = 0.0,
    @SerializedName("transactions") val transactions: List<LaporanTransaksiItemDto> = emptyList()
)
