/*
 * Describes one sold item row read from JSON, with receipt, time, product, quantity, customer,
 * price, cost and profit.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Profit is taken from the payload rather than computed from sellingPrice minus purchaseCost; a
 * missing quantity reads as 1 and a missing customer as "Umum".
 */
data class LabaRugiItemDto(
    @SerializedName("sale_id") val saleId: Int = 0,
    @SerializedName("receipt_no") val receiptNo: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("tgl_formatted") val tglFormatted: String = "",
    @SerializedName("jam_formatted") val jamFormatted: String = "",
    @SerializedName("produk") val produk: String = "",
    @SerializedName("qty_terjual") val qtyTerjual: Int = 1,
    @SerializedName("nama_pelanggan") val namaPelanggan: String = "Umum",
    @SerializedName("selling_price") val sellingPrice: Double = 0.0,
    @SerializedName("purchase_cost") val purchaseCost: Double = 0.0,
    @SerializedName("profit") val profit: Double = 0.0
)
