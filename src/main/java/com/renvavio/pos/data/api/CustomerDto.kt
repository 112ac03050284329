/*
 * Customer record that Gson reads from JSON whose keys may be English or Indonesian.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Alternate names map other keys to the same field, so "nama_pelanggan" still fills name; if
 * several appear, Gson keeps the last one read.
 */
data class CustomerDto(
    @SerializedName("id") val id: Int = 0,
    @SerializedName(value = "name", alternate = ["nama", "nama_pelanggan", "customer_name"]) val name: String = "",
    @SerializedName(value = "phone", alternate = ["no_hp", "telepon", "kontak", "customer_phone"]) val phone: String = "",
    @SerializedName("saldo") val saldo: Double = 0.0,
    @SerializedName(value = "address", alternate = ["alamat"]) val address: String? = null,
    @SerializedName(value = "total_orders", alternate = ["totalOrders", "total_trx"]) val totalOrders: Int? = 0,
    @SerializedName(value = "total_omset", alternate = ["totalOmset", "total_belanja"]) val totalOmset: Double = 0.0
)
