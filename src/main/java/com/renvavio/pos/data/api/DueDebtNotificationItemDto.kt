/*
 * Describes one debt entry for a due-debt notification, read from JSON keys such as sale_id and
 * sisa_hutang.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can use. A
 * key missing from the JSON keeps its default, so a missing is_today reads as true.
 */
data class DueDebtNotificationItemDto(
    @SerializedName("sale_id") val saleId: Int = 0,
    @SerializedName("invoice_number") val invoiceNumber: String = "",
    @SerializedName("customer_name") val customerName: String = "",
    @SerializedName("customer_phone") val customerPhone: String = "",
    @SerializedName("total_tagihan") val totalTagihan: Double = 0.0,
    @SerializedName("sudah_dibayar") val sudahDibayar: Double = 0.0,
    @SerializedName("sisa_hutang") val sisaHutang: Double = 0.0,
    @SerializedName("due_date") val dueDate: String = "",
    @SerializedName("is_today") val isToday: Boolean = true,
    @SerializedName("created_at") val createdAt: String = ""
)
