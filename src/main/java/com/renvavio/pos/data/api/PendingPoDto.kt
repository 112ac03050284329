/*
 * Holds one pending purchase order as Gson reads it from JSON: each field is bound to its
 * snake_case key, and the order's lines arrive as a nested list of InboundItemDto.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor and Gson keeps these
 * defaults for absent keys; isValidated falls back to 1, not 0.
 */
data class PendingPoDto(
    @SerializedName("po_number") val poNumber: String = "",
    @SerializedName("tgl_pesan") val tglPesan: String = "",
    @SerializedName("nama_supplier") val namaSupplier: String = "",
    @SerializedName("nama_akun") val namaAkun: String = "",
    @SerializedName("no_resi") val noResi: String = "",
    @SerializedName("kurir") val kurir: String = "",
    @SerializedName("hp_jne") val hpJne: String = "",
    @SerializedName("status_resi") val statusResi: String = "",
    @SerializedName("is_validated") val isValidated: Int = 1,
    @SerializedName("payment_account_id") val paymentAccountId: Int = 0,
    @SerializedName("total_qty") val totalQty: Int = 0,
    @SerializedName("total_cost") val totalCost: Double = 0.0,
    @SerializedName("items") val items: List<InboundItemDto> = emptyList(),
    // The courier's updates, newest first: "date" and "desc" of each.
    @SerializedName("histories") val histories: List<Map<String, String>> = emptyList()
)
