/*
 * Header fields of a receipt being edited, read through Gson.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * All fields have defaults, so Gson can build it through a no-argument constructor, and missing
 * amounts read as 0.0.
 */
data class EditNotaHeaderDto(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("receipt_no") val receiptNo: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("discount") val discount: Double = 0.0,
    @SerializedName("subtotal") val subtotal: Double = 0.0,
    @SerializedName("grand_total") val grandTotal: Double = 0.0
)
