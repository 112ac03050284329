/*
 * Gson serializes this into a JSON object whose action key defaults to tambah_kategori, so callers
 * pass only tipe and namaKategori.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class TambahKategoriRequest(
    @SerializedName("action") val action: String = "tambah_kategori",
    @SerializedName("tipe") val tipe: String,
    @SerializedName("nama_kategori") val namaKategori: String
)
