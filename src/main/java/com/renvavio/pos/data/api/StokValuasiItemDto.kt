/*
 * Maps one row of the stock valuation report, giving a product's stock count with its per-unit and
 * total cost from JSON.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class StokValuasiItemDto(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("sku") val sku: String = "-",
    @SerializedName("nama_produk") val namaProduk: String = "",
    @SerializedName("category") val category: String = "Umum",
    @SerializedName("total_stok") val totalStok: Int = 0,
    @SerializedName("modal_satuan") val modalSatuan: Double = 0.0,
    @SerializedName("total_modal") val totalModal: Double = 0.0
)
