/*
 * Request body for saving store details, with each property sent through Gson under its toko_
 * prefixed JSON key.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only tokoNama is required; the other seven fields default to empty strings rather than null, so
 * Gson still writes all eight keys.
 */
data class SimpanStoreInfoRequest(
    @SerializedName("toko_nama")      val tokoNama: String,
    @SerializedName("toko_tagline")   val tokoTagline: String = "",
    @SerializedName("toko_alamat")    val tokoAlamat: String = "",
    @SerializedName("toko_kota")      val tokoKota: String = "",
    @SerializedName("toko_kodepos")   val tokoKodepos: String = "",
    @SerializedName("toko_telepon")   val tokoTelepon: String = "",
    @SerializedName("toko_email")     val tokoEmail: String = "",
    @SerializedName("toko_logo")      val tokoLogo: String = ""
)
