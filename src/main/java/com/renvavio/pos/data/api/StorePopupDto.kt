/*
 * Gson model of one store popup record. Each property is filled from its named JSON key, and where
 * an alternate is listed, such as deskripsi for pesan or is_active for isAktif, that key fills the
 * same property.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a missing key yields "Mengerti" for tombolLabel, true for
 * isAktif and "info" for tipe instead of null.
 */
data class StorePopupDto(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("judul") val judul: String = "",
    @SerializedName(value = "pesan", alternate = ["deskripsi"]) val pesan: String = "",
    @SerializedName("gambar_url") val gambarUrl: String = "",
    @SerializedName(value = "tombol_label", alternate = ["cta_text"]) val tombolLabel: String = "Mengerti",
    @SerializedName(value = "tombol_url", alternate = ["cta_url"]) val tombolUrl: String = "",
    @SerializedName(value = "is_aktif", alternate = ["is_active"]) val isAktif: Boolean = true,
    @SerializedName(value = "tipe", alternate = ["badge"]) val tipe: String = "info",
    @SerializedName("target_audience") val targetAudience: String = "Semua Pelanggan",
    @SerializedName("tanggal_mulai") val tanggalMulai: String = "",
    @SerializedName("tanggal_selesai") val tanggalSelesai: String = "",
    @SerializedName("created_at") val createdAt: String = "",
)
