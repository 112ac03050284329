/*
 * Carries a financial report for a date range, with grand totals for turnover, cost, gross profit,
 * expenses and net profit, plus one entry per day.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Grand totals are kept as sent and are never checked against dailyReports, and the dates stay raw
 * strings that are empty when missing.
 */
data class LaporanKeuanganResponseDto(
    @SerializedName("start_date") val startDate: String = "",
    @SerializedName("end_date") val endDate: String = "",
    @SerializedName("grand_omset") val grandOmset: Double = 0.0,
    @SerializedName("grand_hpp") val grandHpp: Double = 0.0,
    @SerializedName("grand_laba_kotor") val grandLabaKotor: Double = 0.0,
    @SerializedName("grand_pengeluaran") val grandPengeluaran: Double = 0.0,
    @SerializedName("grand_laba_bersih") val grandLabaBersih: Double = 0.0,
    @SerializedName("daily_reports") val dailyReports: List<DailyFinancialReportDto> = emptyList()
)
