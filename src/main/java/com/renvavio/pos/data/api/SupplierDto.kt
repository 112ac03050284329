/*
 * Gson maps one supplier record; because every property has a default, Kotlin gives a no-argument
 * constructor and absent keys keep these defaults.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Text fields stay null when missing; each total also accepts alternate keys, so "total_unit": 5
 * sets totalUnitMasuk to 5.
 */
data class SupplierDto(
    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("nama_supplier")
    val namaSupplier: String? = null,

    @SerializedName("kontak")
    val kontak: String? = null,

    @SerializedName("telepon")
    val telepon: String? = null,
    
    @SerializedName("alamat")
    val alamat: String? = null,

    @SerializedName("keterangan")
    val keterangan: String? = null,

    @SerializedName(value = "total_unit_masuk", alternate = ["totalUnitMasuk", "total_unit"])
    val totalUnitMasuk: Int = 0,
    
    @SerializedName(value = "total_nilai_pasokan", alternate = ["totalNilaiPasokan", "total_nilai"])
    val totalNilaiPasokan: Double = 0.0
)
