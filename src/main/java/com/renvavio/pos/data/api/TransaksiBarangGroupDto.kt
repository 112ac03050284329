/*
 * Maps one product's group in the item sales report from snake_case JSON keys: its identity, its
 * quantity and money totals, and the sale lines behind them.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a key missing from the JSON keeps these values.
 */
data class TransaksiBarangGroupDto(
    @SerializedName("product_id") val productId: Int = 0,
    @SerializedName("produk") val produk: String = "",
    @SerializedName("sku") val sku: String = "-",

    @SerializedName("total_qty") val totalQty: Int = 0,
    @SerializedName("total_omzet") val totalOmzet: Double = 0.0,
    @SerializedName("total_modal") val totalModal: Double = 0.0,
    @SerializedName("total_laba") val totalLaba: Double = 0.0,

    @SerializedName("history") val history: List<TransaksiBarangHistoryDto> = emptyList()
)
