/*
 * Sent through Gson with action defaulting to tambah; feePersen is a Double, so a value such as
 * 2.5 keeps its fraction.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class TambahMetodeBayarRequest(
    @SerializedName("action") val action: String = "tambah",
    @SerializedName("nama_metode") val namaMetode: String,
    @SerializedName("kategori") val kategori: String,
    @SerializedName("fee_persen") val feePersen: Double
)
