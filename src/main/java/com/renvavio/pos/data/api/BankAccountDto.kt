/*
 * Gson model for one bank account record, with each property bound to the snake_case JSON key in
 * its annotation.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * A missing key yields its default: 0.0 for the numbers, or the literals "Bank", "Aktif" and "-".
 */
data class BankAccountDto(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("nama_bank") val namaBank: String = "",
    @SerializedName("nomor_rekening") val nomorRekening: String = "",
    @SerializedName("atas_nama") val atasNama: String = "-",
    @SerializedName("tipe_akun") val tipeAkun: String = "Bank",
    @SerializedName("saldo") val saldo: Double = 0.0,
    @SerializedName("limit_saldo") val limitSaldo: Double = 0.0,
    @SerializedName("terpakai_bulan_ini") val terpakaiBulanIni: Double = 0.0,
    @SerializedName("status") val status: String = "Aktif"
)
