/*
 * Describes one store notification decoded by Gson, with a default on every field so keys absent
 * from the JSON keep usable values.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class StoreNotificationItemDto(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("judul") val judul: String = "",
    @SerializedName("pesan") val pesan: String = "",
    @SerializedName("tipe") val tipe: String = "info",
    @SerializedName("target") val target: String = "Semua Pelanggan",
    @SerializedName(value = "sender", alternate = ["pengirim", "from"]) val sender: String = "Superadmin RENVAVIO",
    @SerializedName("jumlah_penerima") val jumlahPenerima: Int = 0,
    @SerializedName("channel") val channel: String = "Aplikasi",
    @SerializedName("is_read") val isRead: Boolean = false,
    @SerializedName("created_at") val createdAt: String = ""
)
