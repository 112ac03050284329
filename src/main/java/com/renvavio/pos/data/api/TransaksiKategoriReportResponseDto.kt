/*
 * Top-level category report response: Gson fills the date range, the grand totals and a list of
 * category groups, each carrying its own product rows.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Dates stay as raw strings and are not parsed here.
 */
data class TransaksiKategoriReportResponseDto(
    @SerializedName("start_date")        val startDate: String = "",
    @SerializedName("end_date")          val endDate: String = "",
    @SerializedName("grand_total_qty")   val grandTotalQty: Int = 0,
    @SerializedName("grand_total_omzet") val grandTotalOmzet: Double = 0.0,
    @SerializedName("grand_total_modal") val grandTotalModal: Double = 0.0,
    @SerializedName("grand_total_laba")  val grandTotalLaba: Double = 0.0,
    @SerializedName("items")             val items: List<TransaksiKategoriGroupDto> = emptyList()
)
