/*
 * Carries the server's reply to a checkout, which Gson reads from snake_case keys. It holds the
 * sale id, the receipt number, the totals and change, and the nested receipt data.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * statusTransaksi defaults to "Sukses" and isPaid defaults to true.
 */
data class CheckoutResponse(
    @SerializedName("sale_id") val saleId: Int,
    @SerializedName("receipt_no") val receiptNo: String,
    @SerializedName("grand_total") val grandTotal: Double,
    @SerializedName("paid_amount") val paidAmount: Double,
    @SerializedName("change") val change: Double,
    @SerializedName("payment_method") val paymentMethod: String,
    @SerializedName("status_transaksi") val statusTransaksi: String? = "Sukses",
    @SerializedName("is_paid") val isPaid: Boolean = true,
    @SerializedName("receipt_data") val receiptData: ReceiptDataDto
)
