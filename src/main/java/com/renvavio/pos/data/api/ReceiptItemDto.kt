/*
 * Describes one receipt line as Gson maps it from JSON.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Subtotal is taken as sent, not derived from qty and price.
 */
data class ReceiptItemDto(
    @SerializedName("name") val name: String,
    @SerializedName("qty") val qty: Int,
    @SerializedName("price") val price: Double,
    @SerializedName("subtotal") val subtotal: Double,
    @SerializedName("imei") val imei: String? = null
)
