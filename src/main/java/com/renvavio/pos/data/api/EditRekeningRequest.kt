/*
 * Request body that changes an existing account record, with action preset to edit_rekening.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * id, tipeAkun and namaBank have no default and must be given; nomorRekening and atasNama fall
 * back to empty strings, limitSaldo to 0.0.
 */
data class EditRekeningRequest(
    @SerializedName("action") val action: String = "edit_rekening",
    @SerializedName("id") val id: Int,
    @SerializedName("tipe_akun") val tipeAkun: String,
    @SerializedName("nama_bank") val namaBank: String,
    @SerializedName("nomor_rekening") val nomorRekening: String = "",
    @SerializedName("atas_nama") val atasNama: String = "",
    @SerializedName("limit_saldo") val limitSaldo: Double = 0.0
)
