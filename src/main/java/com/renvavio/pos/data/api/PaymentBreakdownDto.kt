/*
 * Holds one payment-summary row: a method name with its count and total amount.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class PaymentBreakdownDto(
    @SerializedName("method") val method: String,
    @SerializedName("count") val count: Int,
    @SerializedName("total") val total: Double
)
