/*
 * Holds one expense record that Gson reads from JSON, each property bound to its key by
 * annotation.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys absent from the JSON stay zero or empty.
 */
data class ExpenseItemDto(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("tanggal") val tanggal: String = "",
    @SerializedName("kategori") val kategori: String = "",
    @SerializedName("keterangan") val keterangan: String = "",
    @SerializedName("nominal") val nominal: Double = 0.0,
    @SerializedName("account_id") val accountId: Int = 0,
    @SerializedName("nama_bank") val namaBank: String = ""
)
