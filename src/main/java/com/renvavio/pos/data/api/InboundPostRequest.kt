/*
 * Request body for posting stock. Gson sends the order header fields, the item list and an action
 * key that defaults to "posting_stok".
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * totalModal is not derived from items here. Whatever value the caller passes is sent unchanged.
 */
data class InboundPostRequest(
    @SerializedName("action")           val action: String = "posting_stok",
    @SerializedName("invoice_number")   val invoiceNumber: String = "",
    @SerializedName("po_number")        val poNumber: String = "",
    @SerializedName("supplier_name")    val supplierName: String = "",
    @SerializedName("akun_order")       val akunOrder: String = "",
    @SerializedName("payment_source")   val paymentSource: String = "",
    @SerializedName("total_modal")      val totalModal: Double = 0.0,
    @SerializedName("items")            val items: List<InboundPostItemRequest> = emptyList()
)
