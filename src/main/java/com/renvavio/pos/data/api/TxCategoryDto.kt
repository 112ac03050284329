/*
 * Transaction category record read through Gson.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Kotlin provides a no-arg constructor and JSON keys that are absent
 * keep 0, empty text or Keluar.
 */
data class TxCategoryDto(
    @SerializedName("id")           val id: Int          = 0,
    @SerializedName("nama_kategori") val namaKategori: String = "",
    @SerializedName("tipe")         val tipe: String     = "Keluar"
)
