/*
 * Gson request body whose action defaults to tambah_rekening; only tipeAkun and namaBank must be
 * supplied, and the rest default to empty strings or zero.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class TambahRekeningRequest(
    @SerializedName("action") val action: String = "tambah_rekening",
    @SerializedName("tipe_akun") val tipeAkun: String,
    @SerializedName("nama_bank") val namaBank: String,
    @SerializedName("nomor_rekening") val nomorRekening: String = "",
    @SerializedName("atas_nama") val atasNama: String = "",
    @SerializedName("limit_saldo") val limitSaldo: Double = 0.0
)
