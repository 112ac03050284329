/*
 * Gson DTO for one transaction history row; amounts arrive as Double and dates are kept as raw
 * strings without parsing.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class TransactionHistoryDto(
    @SerializedName("id") val id: Int,
    @SerializedName("invoice_number") val invoiceNumber: String,
    @SerializedName("customer_name") val customerName: String,
    @SerializedName("total_amount") val totalAmount: Double,
    @SerializedName("payment_method") val paymentMethod: String,
    @SerializedName("sale_date") val saleDate: String,
    @SerializedName("created_at") val createdAt: String?
)
