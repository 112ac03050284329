/*
 * Request body for editing a payment method, sent as Gson JSON.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * The action key defaults to "edit", so callers pass only the other fields.
 */
data class EditMetodeBayarRequest(
    @SerializedName("action") val action: String = "edit",
    @SerializedName("id") val id: Int,
    @SerializedName("nama_metode") val namaMetode: String,
    @SerializedName("kategori") val kategori: String,
    @SerializedName("fee_persen") val feePersen: Double
)
