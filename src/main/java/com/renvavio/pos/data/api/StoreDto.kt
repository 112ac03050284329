/*
 * Carries one store's record as decoded by Gson, mapping snake_case and Indonesian JSON keys onto
 * properties.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only id, subdomain and namaToko are non-null; every other field may arrive as null.
 */
data class StoreDto(
    @SerializedName("id") val id: Int,
    @SerializedName("subdomain") val subdomain: String,
    @SerializedName("nama_toko") val namaToko: String,
    @SerializedName("alamat") val alamat: String?,
    @SerializedName("kota") val kota: String?,
    @SerializedName("telepon") val telepon: String?,
    @SerializedName("logo") val logo: String?,
    @SerializedName("plan") val plan: String?,
    @SerializedName("status") val status: String? = "active",
    @SerializedName("expired_at") val expiredAt: String?
)
