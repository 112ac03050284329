/*
 * Describes one transaction row in a per-day listing, read by Gson from JSON.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Absent keys fall back to these defaults, so a row without customer_name shows "Umum" and a
 * missing total reads as 0.0.
 */
data class DailyTrxItemDto(
    @SerializedName("id")            val id: Int         = 0,
    @SerializedName("receipt_no")    val receiptNo: String = "",
    @SerializedName("jam")           val jam: String     = "",
    @SerializedName("created_at")    val createdAt: String = "",
    @SerializedName("customer_name") val customerName: String = "Umum",
    @SerializedName("total_amount")  val totalAmount: Double  = 0.0
)
