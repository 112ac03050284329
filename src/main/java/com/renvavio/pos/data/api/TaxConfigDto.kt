/*
 * Gson DTO for tax settings. Every parameter has a default, so Kotlin emits a no-arg constructor
 * and Gson keeps these defaults for keys missing from the JSON.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class TaxConfigDto(
    @SerializedName("pajak_status") val pajakStatus: String = "Nonaktif",
    @SerializedName("pajak_persen") val pajakPersen: Double = 11.0,
    @SerializedName("pajak_tipe") val pajakTipe: String = "Exclusive",
    @SerializedName("biaya_layanan") val biayaLayanan: Long = 0L
)
