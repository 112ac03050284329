/*
 * Holds one line of the cart that CheckoutRequest sends as its cart list. Gson writes each field
 * under its snake_case key, and cost, imei and imeis fall back to defaults when left out.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class CartItemRequest(
    @SerializedName("product_id") val productId: Int,
    @SerializedName("name") val name: String,
    @SerializedName("qty") val qty: Int,
    @SerializedName("price") val price: Double,
    @SerializedName("cost") val cost: Double = 0.0,
    @SerializedName("imei") val imei: String? = null,
    @SerializedName("imeis") val imeis: List<String> = emptyList()
)
