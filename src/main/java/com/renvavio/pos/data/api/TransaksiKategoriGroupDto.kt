/*
 * Holds one category group of the report as parsed by Gson: the group's summed figures plus its
 * product rows.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin gives a no-arg constructor and absent JSON keys keep
 * these defaults.
 */
data class TransaksiKategoriGroupDto(
    @SerializedName("category")     val category: String = "TANPA KATEGORI",
    @SerializedName("total_qty")    val totalQty: Int = 0,
    @SerializedName("total_omzet")  val totalOmzet: Double = 0.0,
    @SerializedName("total_modal")  val totalModal: Double = 0.0,
    @SerializedName("total_laba")   val totalLaba: Double = 0.0,
    @SerializedName("products")     val products: List<TransaksiKategoriProductDto> = emptyList()
)
