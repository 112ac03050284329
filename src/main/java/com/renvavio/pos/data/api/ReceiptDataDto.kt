/*
 * Holds one receipt mapped by Gson: store header, sale identifiers, line items, money totals,
 * payment details and a string-to-string settings map.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * SerializedName fixes each JSON key, so Kotlin properties can be renamed without changing the
 * wire format; nothing here checks that subtotal, discount, total, paid and change agree.
 */
data class ReceiptDataDto(
    @SerializedName("store_name") val storeName: String,
    @SerializedName("store_address") val storeAddress: String? = null,
    @SerializedName("store_phone") val storePhone: String? = null,
    @SerializedName("slogan") val slogan: String? = null,
    @SerializedName("receipt_no") val receiptNo: String,
    @SerializedName("date") val date: String,
    @SerializedName("cashier") val cashier: String,
    @SerializedName("customer") val customer: String,
    @SerializedName("items") val items: List<ReceiptItemDto>,
    @SerializedName("subtotal") val subtotal: Double,
    @SerializedName("discount") val discount: Double = 0.0,
    @SerializedName("total") val total: Double,
    @SerializedName("payment_method") val paymentMethod: String,
    @SerializedName("paid") val paid: Double,
    @SerializedName("change") val change: Double,
    @SerializedName("footer_text") val footerText: String? = null,
    @SerializedName("is_paid") val isPaid: Boolean = true,
    @SerializedName("settings") val settings: Map<String, String> = emptyMap()
)
