/*
 * Gson writes each field under its snake_case key, with action defaulting to tambah.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * tanggal is a plain String, so its format is whatever the caller passes; nominal goes out as a
 * Double and accountId as account_id.
 */
data class TambahPengeluaranRequest(
    @SerializedName("action") val action: String = "tambah",
    @SerializedName("tanggal") val tanggal: String,
    @SerializedName("kategori") val kategori: String,
    @SerializedName("keterangan") val keterangan: String,
    @SerializedName("nominal") val nominal: Double,
    @SerializedName("account_id") val accountId: Int
)
