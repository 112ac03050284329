/*
 * Carries four values that Gson writes under snake_case keys; no property has a default, so
 * callers must supply each one.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class SimpanTaxConfigRequest(
    @SerializedName("pajak_status") val pajakStatus: String,
    @SerializedName("pajak_persen") val pajakPersen: Double,
    @SerializedName("pajak_tipe") val pajakTipe: String,
    @SerializedName("biaya_layanan") val biayaLayanan: Long
)
