/*
 * Holds a debt payment: sale, amount, method, optional date and note, and optional
 * BatchDebtPayItem entries.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a bare instance can be built, and null fields are omitted
 * under Gson's default null handling.
 */
data class PayDebtPayload(
    @SerializedName("sale_id") val saleId: Int = 0,
    @SerializedName("nominal_bayar") val nominalBayar: Double = 0.0,
    @SerializedName("payment_method") val paymentMethod: String = "Kas Tunai",
    @SerializedName("payment_date") val paymentDate: String? = null,
    @SerializedName("catatan") val catatan: String? = null,
    @SerializedName("items") val items: List<BatchDebtPayItem>? = null
)
