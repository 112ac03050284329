/*
 * Gson model for one account mutation record, with each property read from the snake_case JSON key
 * named in its @SerializedName annotation.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and a key
 * missing from the JSON keeps its default value, such as "Keluar", "Manual" or "-".
 */
data class AccountMutationDto(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("account_id") val accountId: Int = 0,
    @SerializedName("nama_bank") val namaBank: String = "",
    @SerializedName("tipe_akun") val tipeAkun: String = "Bank",
    @SerializedName("tipe_mutasi") val tipeMutasi: String = "Keluar",
    @SerializedName("nominal") val nominal: Double = 0.0,
    @SerializedName("saldo_akhir") val saldoAkhir: Double = 0.0,
    @SerializedName("sumber_transaksi") val sumberTransaksi: String = "Manual",
    @SerializedName("keterangan") val keterangan: String = "-",
    @SerializedName("nama_kategori") val namaKategori: String = "-",
    @SerializedName("waktu_formatted") val waktuFormatted: String = "",
    @SerializedName("created_at") val createdAt: String = ""
)
