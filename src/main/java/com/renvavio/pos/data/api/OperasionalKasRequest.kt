/*
 * Holds the body of a cash-operation request, tagged by a fixed action name.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Callers supply only the entry fields because action has a default, and a null kategoriId is
 * omitted under Gson's default null handling.
 */
data class OperasionalKasRequest(
    @SerializedName("action") val action: String = "transaksi_kas",
    @SerializedName("tipe") val tipe: String,
    @SerializedName("account_id") val accountId: Int,
    @SerializedName("kategori_id") val kategoriId: Int?,
    @SerializedName("nominal") val nominal: Double,
    @SerializedName("keterangan") val keterangan: String
)
