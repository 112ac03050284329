/*
 * Represents one payment method record from JSON, mapping its snake_case keys to camelCase
 * properties.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * An empty object yields id 0, category Tunai and status Aktif.
 */
data class PaymentMethodItemDto(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("nama_metode") val namaMetode: String = "",
    @SerializedName("kategori") val kategori: String = "Tunai",
    @SerializedName("fee_persen") val feePersen: Double = 0.0,
    @SerializedName("status") val status: String = "Aktif",
    @SerializedName("created_at") val createdAt: String = ""
)
