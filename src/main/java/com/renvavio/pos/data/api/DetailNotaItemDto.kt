/*
 * Maps one sales note line item from JSON via snake_case SerializedName keys.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so absent keys fall back to them; only the two IMEI fields are
 * nullable.
 */
data class DetailNotaItemDto(
    @SerializedName("detail_id") val detailId: Int = 0,
    @SerializedName("product_name") val productName: String = "",
    @SerializedName("sku") val sku: String = "-",
    @SerializedName("selling_price") val sellingPrice: Double = 0.0,
    @SerializedName("qty") val qty: Int = 1,
    @SerializedName("subtotal") val subtotal: Double = 0.0,
    @SerializedName("imei_sn") val imeiSn: String? = null,
    @SerializedName("backup_imei") val backupImei: String? = null
)
