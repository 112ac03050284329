package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/** A PO the warehouse received and checked, waiting for its final costs before posting. */
data class ValidationPoDto(
    @SerializedName("po_number") val poNumber: String = "",
    @SerializedName("tgl_pesan") val tglPesan: String = "",
    @SerializedName("nama_supplier") val namaSupplier: String = "",
    @SerializedName("nama_akun") val namaAkun: String = "",
    @SerializedName("items") val items: List<ValidationPoItemDto> = emptyList()
)

/** scannedImeis holds the IMEIs found at the check, comma-separated. */
data class ValidationPoItemDto(
    @SerializedName("product_id") val productId: Int = 0,
    @SerializedName("product_name") val productName: String = "",
    @SerializedName("sku") val sku: String = "",
    @SerializedName("qty") val qty: Int = 0,
    @SerializedName("harga_modal") val hargaModal: Double = 0.0,
    @SerializedName("is_imei") val isImei: Boolean = false,
    @SerializedName("scanned_imeis") val scannedImeis: String = ""
)
