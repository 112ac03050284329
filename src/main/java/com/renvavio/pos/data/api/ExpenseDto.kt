/*
 * Reads one expense record from JSON into typed fields through Gson serialized names.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * No parameter has a default, and only keterangan and namaRekening are declared nullable.
 */
data class ExpenseDto(
    @SerializedName("id") val id: Int,
    @SerializedName("kategori") val kategori: String,
    @SerializedName("nominal") val nominal: Double,
    @SerializedName("keterangan") val keterangan: String?,
    @SerializedName("nama_rekening") val namaRekening: String?,
    @SerializedName("tanggal") val tanggal: String
)
