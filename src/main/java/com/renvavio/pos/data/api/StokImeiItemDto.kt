/*
 * Maps one product row of the IMEI stock report, with a default for any key the JSON leaves out.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class StokImeiItemDto(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("sku") val sku: String = "-",
    @SerializedName("nama_produk") val namaProduk: String = "",
    @SerializedName("category") val category: String = "Umum",
    @SerializedName("is_imei_tracked") val isImeiTracked: Boolean = false,
    @SerializedName("total_stok") val totalStok: Int = 0,
    @SerializedName("imei_list") val imeiList: List<String> = emptyList()
)
