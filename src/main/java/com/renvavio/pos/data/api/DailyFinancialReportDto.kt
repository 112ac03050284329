/*
 * Carries one day's financial summary, which Gson reads from JSON keys that match these property
 * names.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Each field defaults to zero or empty, so a key missing from the JSON reads as 0 rather than
 * failing. Every figure is stored as sent, and nothing is derived here.
 */
data class DailyFinancialReportDto(
    @SerializedName("tanggal")       val tanggal: String     = "",
    @SerializedName("omset")         val omset: Double       = 0.0,
    @SerializedName("hpp")           val hpp: Double         = 0.0,
    @SerializedName("laba_kotor")    val labaKotor: Double   = 0.0,
    @SerializedName("pengeluaran")   val pengeluaran: Double = 0.0,
    @SerializedName("profit_bersih") val profitBersih: Double = 0.0,
    @SerializedName("jml_trx")       val jmlTrx: Int         = 0
)
