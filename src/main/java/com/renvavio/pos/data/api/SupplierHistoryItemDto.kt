/*
 * Holds one row of a supplier's purchase history, one product line per item, read by Gson from
 * snake_case JSON keys.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor that Gson can use,
 * leaving a missing key at its default; subtotal is taken as sent, not computed from qty and
 * purchaseCost.
 */
data class SupplierHistoryItemDto(
    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("purchase_id")
    val purchaseId: Int = 0,

    @SerializedName("invoice_number")
    val invoiceNumber: String = "INBOUND",

    @SerializedName("date_in")
    val dateIn: String = "",

    @SerializedName("payment_method")
    val paymentMethod: String = "Tunai",

    @SerializedName("product_name")
    val productName: String = "-",

    @SerializedName("is_imei_tracked")
    val isImeiTracked: Boolean = false,

    @SerializedName("qty")
    val qty: Int = 1,

    @SerializedName("purchase_cost")
    val purchaseCost: Double = 0.0,

    @SerializedName("subtotal")
    val subtotal: Double = 0.0,

    @SerializedName("imei_sn")
    val imeiSn: String? = null,
    @SerializedName("sku")
    val sku: String? = null
)
