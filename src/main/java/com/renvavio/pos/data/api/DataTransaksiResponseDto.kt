package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/** Transaction data response with global totals and line items */
data class DataTransaksiResponseDto(
    @SerializedName("start_date")      val startDate: String = "",
    @SerializedName("end_date")        val endDate: String = "",
    @SerializedName("status_filter")   val statusFilter: String = "sukses",

    // Global totals
    @SerializedName("global_qty")      val globalQty: Int = 0,
    @SerializedName("global_modal")    val globalModal: Double = 0.0,
    @SerializedName("global_laba")     val globalLaba: Double = 0.0,
    @SerializedName("global_subtotal") val globalSubtotal: Double = 0.0,

    @SerializedName("total_items")     val totalItems: Int = 0,
    @SerializedName("items")           val items: List<DataTransaksiItemDto> = emptyList()
)
