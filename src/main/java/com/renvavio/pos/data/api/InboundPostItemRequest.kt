/*
 * One line item inside a stock-posting request, which Gson writes as JSON with snake_case keys.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only imeis has a default (an empty list), so callers must supply every other field and may leave
 * out imeis.
 */
data class InboundPostItemRequest(
    @SerializedName("product_id")        val productId: Int,
    @SerializedName("product_name")      val productName: String,
    @SerializedName("sku")               val sku: String,
    @SerializedName("qty")               val qty: Int,
    @SerializedName("harga_modal")       val hargaModal: Double,
    @SerializedName("is_imei")           val isImei: Boolean,
    @SerializedName("imeis")             val imeis: List<String> = emptyList()
)
