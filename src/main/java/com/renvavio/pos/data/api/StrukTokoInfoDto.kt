package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Data DTO untuk informasi toko dari Server
 */
data class StrukTokoInfoDto(
    @SerializedName("nama_toko")
    val namaToko: String = "RENVAVIO POS",
    
    @SerializedName("tagline")
    val tagline: String = "Melayani Anda Dengan Terbaik",
    
    @SerializedName("alamat")
    val alamat: String = "",
    
    @SerializedName("kota")
    val kota: String = "",
    
    @SerializedName("telepon")
    val telepon: String = "",
    
    @SerializedName("logo")
    val logo: String = "",
    
    @SerializedName("footer_text")
    val footerText: String = ""
)
