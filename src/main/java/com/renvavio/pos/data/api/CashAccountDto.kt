package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

// ══════════════════════════════════════════════════
// CASH ACCOUNT (Kas & Bank)
// ══════════════════════════════════════════════════

data class CashAccountDto(
    @SerializedName("id") val id: Int = 0,
    @SerializedName(value = "nama_akun", alternate = ["nama_bank", "name", "nama"]) val namaAkun: String = "",
    @SerializedName(value = "tipe", alternate = ["tipe_akun"]) val tipe: String = "Bank",
    @SerializedName(value = "nomor_rekening", alternate = ["no_rekening", "rekening"]) val nomorRekening: String? = null,
    @SerializedName(value = "atas_nama", alternate = ["owner_name", "nama_pemilik"]) val atasNama: String? = null,
    @SerializedName("saldo") val saldo: Double = 0.0
)
