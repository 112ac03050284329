package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

// ── Response Dto ──────────────────────────────────────────────────────────────

data class ExportTransaksiResponseDto(
    @SerializedName("title")      val title: String      = "Laporan Penjualan",
    @SerializedName("jenis")      val jenis: String      = "penjualan",
    @SerializedName("start_date") val startDate: String  = "",
    @SerializedName("end_date")   val endDate: String    = "",
    @SerializedName("total_rows") val totalRows: Int     = 0,
    @SerializedName("headers")    val headers: List<String> = emptyList(),
    @SerializedName("rows")       val rows: List<Map<String, Any?>> = emptyList(),
    @SerializedName("totals")     val totals: Map<String, Double> = emptyMap()
)
