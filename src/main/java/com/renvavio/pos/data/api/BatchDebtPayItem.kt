/*
 * Gson model pairing one saleId with a bayar amount.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Neither field has a default, so both must be supplied.
 */
data class BatchDebtPayItem(
    @SerializedName("sale_id") val saleId: Int,
    @SerializedName("bayar") val bayar: Double
)
