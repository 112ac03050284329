/*
 * Carries an expense for Gson to serialize under the annotated key names.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only rekeningId is nullable and may be omitted; the rest must be given.
 */
data class ExpensePayload(
    @SerializedName("kategori")   val kategori: String,
    @SerializedName("nominal")    val nominal: Double,
    @SerializedName("keterangan") val keterangan: String,
    @SerializedName("rekening_id") val rekeningId: Int? = null,
    @SerializedName("tanggal")    val tanggal: String
)
