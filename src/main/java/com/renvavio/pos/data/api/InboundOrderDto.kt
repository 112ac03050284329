/*
 * Gson model for an inbound order read from JSON. Each property maps to a snake_case key, and the
 * order's lines are nested as a list of InboundItemDto.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor. Keys missing from the
 * JSON keep these values, for example status "posted" and an empty items list.
 */
data class InboundOrderDto(
    @SerializedName("id")              val id: Int = 0,
    @SerializedName("invoice_number")  val invoiceNumber: String = "",
    @SerializedName("supplier_name")   val supplierName: String = "",
    @SerializedName("akun_order")      val akunOrder: String = "",
    @SerializedName("payment_source")  val paymentSource: String = "",
    @SerializedName("total_modal")     val totalModal: Double = 0.0,
    @SerializedName("posted_by")       val postedBy: String = "",
    @SerializedName("status")          val status: String = "posted",
    @SerializedName("created_at")      val createdAt: String = "",
    @SerializedName("items")           val items: List<InboundItemDto> = emptyList()
)
