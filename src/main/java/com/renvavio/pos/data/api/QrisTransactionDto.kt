/*
 * Describes one QRIS sale record read through Gson, from receipt and cashier details to amounts,
 * payment method and status.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor. Gson then keeps these
 * defaults for keys absent from the JSON, though an explicit JSON null still overrides them.
 */
data class QrisTransactionDto(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("receipt_no") val receiptNo: String = "",
    @SerializedName("tanggal") val tanggal: String = "",
    @SerializedName("customer_name") val customerName: String = "Pelanggan Umum",
    @SerializedName("cashier_name") val cashierName: String = "-",
    @SerializedName("total_amount") val totalAmount: Double = 0.0,
    @SerializedName("paid_amount") val paidAmount: Double = 0.0,
    @SerializedName("payment_method") val paymentMethod: String = "QRIS",
    @SerializedName("account_name") val accountName: String = "",
    @SerializedName("status") val status: String = "Lunas",
    @SerializedName("created_at") val createdAt: String = "",
)
