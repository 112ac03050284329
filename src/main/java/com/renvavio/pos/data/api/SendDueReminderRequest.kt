/*
 * Packs one reminder's invoice, customer, amount and due date into a request body keyed by
 * SerializedName values.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * saleId falls back to 0 when it is omitted, and dueDate is a plain String, so its format is not
 * checked here.
 */
data class SendDueReminderRequest(
    @SerializedName("sale_id") val saleId: Int = 0,
    @SerializedName("customer_name") val customerName: String,
    @SerializedName("invoice_number") val invoiceNumber: String,
    @SerializedName("nominal") val nominal: Double,
    @SerializedName("due_date") val dueDate: String,
    @SerializedName("channel") val channel: String = "WhatsApp"
)
