/*
 * Holds one row of a customer's purchase history, which Gson reads from snake_case JSON keys. Each
 * row carries its sale's totals and payment method next to one product's name, quantity, price,
 * subtotal and profit, and the class works out the unpaid balance.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists and Gson fills absent keys
 * with these values. For example, total 1000.0 with paid 700.0 gives remaining 300.0, and
 * overpayment makes it negative.
 */
data class CustomerHistoryItemDto(
    @SerializedName("sale_id")       val saleId: Int             = 0,
    @SerializedName("receipt_no")    val receiptNo: String       = "",
    @SerializedName("created_at")    val createdAt: String       = "",
    @SerializedName("total_amount")  val totalAmount: Double     = 0.0,
    @SerializedName("paid_amount")   val paidAmount: Double      = 0.0,
    @SerializedName("payment_method") val paymentMethod: String  = "Tunai",
    @SerializedName("product_name")  val productName: String     = "-",
    @SerializedName("imei_sn")       val imeiSn: String?         = null,
    @SerializedName("qty")           val qty: Int                = 1,
    @SerializedName("price")         val price: Double           = 0.0,
    @SerializedName("subtotal")      val subtotal: Double        = 0.0,
    @SerializedName("profit")        val profit: Double          = 0.0
) {
    /** What is still owed on the sale. */
    val remaining: Double get() = totalAmount - paidAmount
}
