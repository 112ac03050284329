/*
 * Holds a popup banner's content and display settings as a request body, with each property sent
 * under its SerializedName key.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * id stays null unless one is given, isAktif is an Int flag that defaults to 1, and both date
 * fields may be null.
 */
data class SavePopupBannerRequest(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("judul") val judul: String,
    @SerializedName("pesan") val pesan: String,
    @SerializedName("gambar_url") val gambarUrl: String = "",
    @SerializedName("tombol_label") val tombolLabel: String = "Mengerti",
    @SerializedName("tombol_url") val tombolUrl: String = "",
    @SerializedName("is_aktif") val isAktif: Int = 1,
    @SerializedName("tipe") val tipe: String = "info",
    @SerializedName("target_audience") val targetAudience: String = "Semua Pelanggan",
    @SerializedName("tanggal_mulai") val tanggalMulai: String? = null,
    @SerializedName("tanggal_selesai") val tanggalSelesai: String? = null
)
