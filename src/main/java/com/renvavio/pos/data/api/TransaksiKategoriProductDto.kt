/*
 * Holds one product row inside a category group, mapped by Gson from snake_case JSON keys.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class TransaksiKategoriProductDto(
    @SerializedName("nama_produk") val namaProduk: String = "",
    @SerializedName("qty")         val qty: Int = 0,
    @SerializedName("omzet")       val omzet: Double = 0.0,
    @SerializedName("modal")       val modal: Double = 0.0,
    @SerializedName("laba")        val laba: Double = 0.0
)
