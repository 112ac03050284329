/*
 * Holds one line of a sale being edited, mapped from snake_case JSON keys through Gson
 * annotations.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so the class also gets a no-argument constructor; subtotal is
 * taken as sent, not computed from qty and sellingPrice here.
 */
data class EditNotaItemDto(
    @SerializedName("detail_id") val detailId: Int = 0,
    @SerializedName("product_id") val productId: Int = 0,
    @SerializedName("product_name") val productName: String = "",
    @SerializedName("sku") val sku: String = "-",
    @SerializedName("qty") val qty: Int = 1,
    @SerializedName("selling_price") val sellingPrice: Double = 0.0,
    @SerializedName("subtotal") val subtotal: Double = 0.0,
    @SerializedName("imei_sn") val imeiSn: String? = null,
    @SerializedName("is_imei") val isImei: Boolean = false
)
