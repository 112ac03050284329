/*
 * Maps one sale line in a product's history from JSON: its sale and receipt, date and time
 * strings, customer, quantity, and the line's subtotal, cost and profit.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * A key missing from the JSON keeps its default here, such as pelanggan "Umum" or qty 1.
 */
data class TransaksiBarangHistoryDto(
    @SerializedName("sale_id") val saleId: Int = 0,
    @SerializedName("receipt_no") val receiptNo: String = "",

    @SerializedName("tgl") val tgl: String = "",
    @SerializedName("tgl_formatted") val tglFormatted: String = "",
    @SerializedName("jam_formatted") val jamFormatted: String = "",

    @SerializedName("pelanggan") val pelanggan: String = "Umum",

    @SerializedName("qty") val qty: Int = 1,

    @SerializedName("subtotal") val subtotal: Double = 0.0,
    @SerializedName("modal") val modal: Double = 0.0,
    @SerializedName("laba") val laba: Double = 0.0
)
