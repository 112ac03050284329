package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Absent keys keep these defaults, so a missing store name reads as RENVAVIO POS and the tagline
 * stays non-empty.
 */
data class StoreProfileInfoDto(
    @SerializedName("toko_nama") val tokoNama: String = "RENVAVIO POS",
    @SerializedName("toko_tagline") val tokoTagline: String = "Melayani Anda Dengan Terbaik",
    @SerializedName("toko_alamat") val tokoAlamat: String = "",
    @SerializedName("toko_kota") val tokoKota: String = "",
    @SerializedName("toko_kodepos") val tokoKodepos: String = "",
    @SerializedName("toko_telepon") val tokoTelepon: String = "",
    @SerializedName("toko_email") val tokoEmail: String = "",
    @SerializedName("toko_logo") val tokoLogo: String = ""
)
