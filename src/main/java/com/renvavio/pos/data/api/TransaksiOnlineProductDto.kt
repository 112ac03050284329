/*
 * One product line of an online order, read by Gson into TransaksiOnlineItemDto.items; qty
 * defaults to 1.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class TransaksiOnlineProductDto(
    @SerializedName("qty")          val qty: Int = 1,
    @SerializedName("produk")       val produk: String = "",
    @SerializedName("subtotal")     val subtotal: Double = 0.0,
    @SerializedName("price")        val price: Double = 0.0
)
