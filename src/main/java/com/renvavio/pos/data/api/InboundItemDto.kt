/*
 * Describes one product line of an inbound order, with its quantity, unit cost, an isImei flag and
 * a list of IMEI strings.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class InboundItemDto(
    val id: Int = 0,
    @SerializedName("product_id") val productId: Int = 0,
    @SerializedName("product_name") val productName: String = "",
    val sku: String = "",
    val qty: Int = 0,
    @SerializedName("harga_modal") val hargaModal: Double = 0.0,
    @SerializedName("is_imei") val isImei: Boolean = false,
    val imeis: List<String> = emptyList(),
)
