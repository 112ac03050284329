/*
 * Maps one payment on a sales note from JSON; absent keys take the defaults, with the method
 * defaulting to Tunai.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class DetailNotaPaymentDto(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("amount") val amount: Double = 0.0,
    @SerializedName("payment_date") val paymentDate: String = "",
    @SerializedName("payment_method") val paymentMethod: String = "Tunai"
)
